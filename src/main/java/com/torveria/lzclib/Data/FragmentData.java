/*
 * Holds a Fragment class and an optional argument Bundle so that getFragment can create a new
 * Fragment instance on each call.
 */
package com.torveria.lzclib.Data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * fragmentdataset数据
 *
 */
public class FragmentData {
    public Class fragmentClass;
    public Bundle bundle;


    /**
     * 碎片数据
     * @param fragmentClass 类名
     * @param bundle 携带数据
     */
    public FragmentData(Class fragmentClass, Bundle bundle) {
        this.fragmentClass = fragmentClass;
        this.bundle = bundle;
    }

    public FragmentData(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public Fragment getFragment()
    {
        try {
            // This needs a public no-argument constructor. On instantiation failure the stack
            // trace is printed and null is returned; with the one-argument constructor the
            // arguments are null.
            Fragment fragment= (Fragment) fragmentClass.newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
