/*
 * invokeMethod finds a public method by name, inherited ones included, and calls it with no
 * arguments. invokeIntMethod wraps it so that any failure or non-numeric result becomes -1.
 */
package com.data.carrier_v5.utils;

import java.lang.reflect.Method;

/**
 * Calls a no-argument method by name on an object, for platform methods that older SDKs lack.
 */
public class Reflect {

    public static Object invokeMethod(Object target, String name) throws Exception {
        Method m = target.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /**
     * The method's int result, or -1 when it has none or fails.
     */
    public static int invokeIntMethod(Object target, String name) {
        try {
            Object r = invokeMethod(target, name);
            // Any Number is narrowed with intValue, so a long result keeps only its low 32 bits.
            return r instanceof Number ? ((Number) r).intValue() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }
}
