/*
 * Field annotation retained only in source, so it is visible to annotation processing at compile
 * time and not through reflection at runtime.
 */
package com.prinefen.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface AutoCreate {
    int value() default 0;

    float marginTop() default -1;

    float marginBottom() default -1;

    float marginStart() default -1;

    float marginEnd() default -1;

    float elevation() default -1;

    float height() default -2;
}
