package com.ralnovik.selfies;

import com.parse.Parse;
import com.ralnovik.selfies.utils.MainApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Robolectric builds a new Application for every test while Parse keeps its static state: reset
 * Parse, then start the app as a device would.
 */
public class TestApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field queueField = Parse.class.getDeclaredField("eventuallyQueue");
            queueField.setAccessible(true);
            Object queue = queueField.get(null);
            if (queue != null) {
                queueField.set(null, null);
                Method pause = queue.getClass().getMethod("pause");
                pause.setAccessible(true);
                pause.invoke(queue);
                Method onDestroy = queue.getClass().getMethod("onDestroy");
                onDestroy.setAccessible(true);
                try {
                    onDestroy.invoke(queue);
                } catch (InvocationTargetException e) {
                    if (!(e.getCause() instanceof NullPointerException)) throw e;
                }
            }
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
