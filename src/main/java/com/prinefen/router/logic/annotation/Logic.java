/*
 * Marks a logic class with its router name; CLASS retention keeps the value in class files, but
 * reflection cannot read it at runtime.
 */
package com.prinefen.router.logic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标明一个逻辑类在 LogicRouter 中的名字。名字与类的对应表由 com.autonavi.router.logic.AptLogicMap 给出。
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Logic {
    String value();
}
