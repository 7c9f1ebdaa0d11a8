/*
 * Lacking a Retention meta-annotation, it is kept in class files but cannot be read by runtime
 * reflection.
 */
package com.prinefen.view.annotation;

/**
 * 用来给需要自动生成的 View 配置属性的参数。
 */
public @interface AutoCreateParams {
    float marginTop() default 0;

    float marginBottom() default 0;

    float marginStart() default 0;

    float marginEnd() default 0;

    float elevation() default -1;

    float height() default -2;

}
