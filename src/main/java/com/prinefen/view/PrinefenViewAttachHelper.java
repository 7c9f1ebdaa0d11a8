/*
 * Resolves a target to a companion class by walking up its superclass chain, caches the resolved
 * Method in a static map, and invokes it statically to build the scroll view.
 */
package com.prinefen.view;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class PrinefenViewAttachHelper {
    /**
     * Keyed by the class whose companion was found; a subclass relying on its parent's companion
     * is not stored, so its lookup repeats on each call.
     */
    private static Map<Class, Method> class2Method = new HashMap<>();

    /**
     * Calls the static attachViews(Context, target) of the class named after the target's
     * canonical name plus _PrinefenView.
     */
    static PrinefenScrollView attach(Context context, Object target) throws ReflectiveOperationException {
        Class<?> targetClass = target.getClass();
        Method method = findMethod(targetClass);
        if (method == null) {
            throw new IllegalStateException("无法找到「" + targetClass.getCanonicalName() + "」对应的 _PrinefenView。 请检查混淆配置。");
        }
        return (PrinefenScrollView) method.invoke(null, context, target);
    }

    private static Method findMethod(Class<?> clz) throws ReflectiveOperationException {
        Method method = class2Method.get(clz);
        if (method != null) {
            return method;
        }

        String clsName = clz.getCanonicalName();
        // Ends the walk at android. or java. classes such as Activity, so a target with no
        // companion anywhere yields null.
        if (clsName.startsWith("android.") || clsName.startsWith("java.")) {
            return null;
        }

        String helperName = clsName + "_PrinefenView";
        Class helperCls;
        try {
            helperCls = clz.getClassLoader().loadClass(helperName);
        } catch (ClassNotFoundException e) {
            helperCls = null;
        }
        if (null != helperCls) {
            // A missing attachViews throws NoSuchMethodException, which inject catches; a subclass
            // instance still fits this parameter type.
            method = helperCls.getDeclaredMethod("attachViews", Context.class, clz);
            class2Method.put(clz, method);
            return method;
        } else {
            return findMethod(clz.getSuperclass());
        }
    }
}
