package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    // Call a public static method of the named class. Null parameter types mean no parameters.
    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes,
                                            Object... args) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> targetClass = Class.forName(className);
        return invoke(targetClass.getMethod(methodName, typesOrNone(parameterTypes)), null, args);
    }

    // Call a public method of the target. A class name as target stands for that class's
    // getInstance().
    public static Object invokeInstanceMethod(Object target, String methodName, Class[] parameterTypes,
                                              Object... args) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (target instanceof String) {
            target = invokeStaticMethod((String) target, "getInstance", null);
        }
        return invoke(target.getClass().getMethod(methodName, typesOrNone(parameterTypes)), target, args);
    }

    private static Object invoke(Method method, Object target, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args == null ? new Object[0] : args);
    }

    private static Class[] typesOrNone(Class[] parameterTypes) {
        return parameterTypes == null ? new Class[0] : parameterTypes;
    }
}
