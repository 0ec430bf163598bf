package com.dralelix.dexloader;

import android.content.Context;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;

/**
 * Makes the app's class loader find the classes of a loaded dex: the new loader's dex elements go
 * in front of the app loader's own.
 */
public class ClassLoaderInjector {

    public static void inject(Context context, ClassLoader loader) throws Exception {
        Object appPathList = getField(BaseDexClassLoader.class, context.getClassLoader(), "pathList");
        Object newPathList = getField(BaseDexClassLoader.class, loader, "pathList");
        Field elementsField = appPathList.getClass().getDeclaredField("dexElements");
        elementsField.setAccessible(true);
        Object appElements = elementsField.get(appPathList);
        Object newElements = elementsField.get(newPathList);

        int newLength = Array.getLength(newElements);
        int appLength = Array.getLength(appElements);
        Object joined = Array.newInstance(appElements.getClass().getComponentType(), newLength + appLength);
        System.arraycopy(newElements, 0, joined, 0, newLength);
        System.arraycopy(appElements, 0, joined, newLength, appLength);
        elementsField.set(appPathList, joined);
    }

    private static Object getField(Class<?> clazz, Object target, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
