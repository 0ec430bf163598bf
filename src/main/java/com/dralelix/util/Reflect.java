/*
 * Creates objects and reads static fields by class name through reflection. Both reach private
 * members. newInstance passes any failure on to the caller, while the field read swallows failures
 * and returns null.
 */
package com.dralelix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class Reflect {

    /**
     * Creates className with the constructor that takes types (null: the no-argument one).
     */
    public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
        // getDeclaredConstructor finds private constructors too. Null types select the no-argument
        // one, and args must then be null or empty to match.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
        constructor.setAccessible(true);
        // An exception thrown by the constructor arrives wrapped in InvocationTargetException.
        return constructor.newInstance(args);
    }

    /**
     * @return the static field's value, or null when the class or field can't be read
     */
    public static Object getStaticFieldOjbect(String className, String fieldName) {
        try {
            // getDeclaredField looks only in this class itself, not in its superclasses.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // A null target is what reads a static field.
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
