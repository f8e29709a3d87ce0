package com.torveria.lzclib.Data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean字段的反射规则
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LzcBean {
    //解析Json时忽略
    boolean isIgnore() default false;

    //转为请求参数及绑定view时忽略
    boolean isRequestIgnore() default false;

    //从view取值时忽略
    boolean isBindXmlIgnore() default false;

    //boolean字段视为true的值
    String trueValue() default "1";
}
