/*
 * Plain holder whose constructor gives every public field a non-null starting value: the text
 * "aaa", an empty ArrayList, Hashtable and LinkedBlockingQueue.
 */
package com.torveria.lzclib.Data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TextClass
{
    public TextClass()
    {
        name = "aaa";
        bb = new ArrayList<>();
        hashtabl = new Hashtable<>();
        vas = new LinkedBlockingQueue<>();
    }

    public String name;
    public List<String> bb;
    public Hashtable<String, Object> hashtabl;
    public Queue<Object> vas;
}
