/*
 * Marks a field whose reads and writes AutoSavePermission redirects to storage under key, in
 * SharedPreferences unless type says DB.
 */
package com.torveria.lzclib.AOP.annotation;

import com.torveria.lzclib.AOP.bean.SaveType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoSave {
    String key();
    SaveType type() default SaveType.XML;
}
