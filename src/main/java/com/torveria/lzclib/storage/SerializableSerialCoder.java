/*
 * Converts objects to and from Java serialization bytes using in-memory object streams; any I/O or
 * class-lookup failure is printed to the error stream and yields null instead of an exception.
 */
package com.torveria.lzclib.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableSerialCoder implements SerialObject{
    @Override
    public <T> String serial(T value_obj) {
        return null;
    }
    @Override
    public <T> T unSerial(String str,Class<T> tClass) {
        return null;
    }
    /**
     * Writes the whole object graph reachable from value_obj; an object that is not Serializable
     * raises NotSerializableException, which is an IOException, so the method returns null.
     */
    private byte[] SerializableData(Object value_obj){
        byte[] value=null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value_obj);
            value = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(bos!=null&&oos!=null){
                try {
                    bos.close();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    /**
     * Reads exactly one object from data, whose class must be loadable here or the
     * ClassNotFoundException is caught and null returned; callers must cast the result to the
     * expected type.
     */
    private static Object UnSerializableData(byte[] data){
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(bis);
            obj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
            try {
                if(bis!=null) bis.close();
                if(ois!=null) ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }


}
