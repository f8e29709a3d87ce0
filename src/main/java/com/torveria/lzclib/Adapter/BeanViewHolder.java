/*
 * Maps a bean class's fields to views inside a list item so an adapter can fill them by field
 * name. On construction, each non-static String field not marked isRequestIgnore is matched to a
 * public static int field of the same name in the id class. The view found under that id is stored
 * in viewHashMap.
 */
package com.torveria.lzclib.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.lzclib.Data.LzcBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class BeanViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keys are bean field names. A field with no same-named id field, or with no matching view in
     * itemView, has no entry.
     */
    public HashMap<String, View> viewHashMap = new HashMap<>();

    public BeanViewHolder(View itemView, Class beanClass, Class rId) {
        super(itemView);
        initView(itemView, rId, beanClass);
    }

    private void initView(View itemView, Class idClass, Class beanClass) {
        Field[] fields = beanClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String valueName = field.getName();
            Class valueType = field.getType();
            LzcBean lzcBean = field.getAnnotation(LzcBean.class);
            if (lzcBean != null && lzcBean.isRequestIgnore()) {
                field.setAccessible(false);
                continue;
            }
            // 定义的成员变量不能为static，不能为空,类型必须为String,允许为null
            if (Modifier.isStatic(field.getModifiers()) || valueType == null) {
                field.setAccessible(false);
                continue;
            }
            try {
                if (String.class.isAssignableFrom(valueType)) {
                    try {
                        // get(null) reads the id field statically and the cast unboxes it. The
                        // NoSuchFieldException catch below skips fields that have no id.
                        View view = itemView.findViewById((int) idClass.getField(valueName).get(null));
                        if (view != null) {
                            viewHashMap.put(valueName, view);
                        }
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            field.setAccessible(false);
        }
    }


}
