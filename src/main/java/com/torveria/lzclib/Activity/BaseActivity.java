/*
 * An empty subclass of TitleBaseActivity that inherits all of its behavior unchanged.
 */
package com.torveria.lzclib.Activity;

public class BaseActivity extends TitleBaseActivity {

}
