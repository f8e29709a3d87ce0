/*
 * Runtime-retained method annotation declaring the permissions a call needs, a request code
 * defaulting to -1, and a failFunction name.
 */
package com.torveria.lzclib.AOP.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedPermission {
    String[] permissions() default {};
    int requestCode() default -1;
    String failFunction() default "";
}
