package com.yidong2345.pluginlibrary.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Stand-in for the maker's plug-in library: calls a method of a plug-in object by reflection.
 */
public class JavaCalls {

    /**
     * Calls the method of that name whose parameters take the given arguments (primitives take
     * their boxed values) and returns its result. A missing method throws NoSuchMethodException,
     * a failure inside it InvocationTargetException.
     */
    public static Object callMethod(Object target, String methodName, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }
}
