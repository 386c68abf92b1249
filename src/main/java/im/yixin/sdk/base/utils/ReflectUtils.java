/*
 * Calls a no-argument method by name through reflection, searching the target's class and then
 * each superclass, so private and inherited methods are both reachable.
 */
package im.yixin.sdk.base.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * Calls the no-arg method found first up the target's class chain; null on failure.
     */
    public static Object invokeMethod(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException e) {
                // Only this class lacks the method; keep climbing.
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(target);
            } catch (InvocationTargetException e) {
                Log.e(TAG, methodName + " threw", e.getCause() != null ? e.getCause() : e);
            } catch (Exception e) {
                Log.e(TAG, "cannot call " + methodName, e);
            }
            // Once a method is found, a failed call returns null without trying superclasses, so
            // null means either a null result or a failure.
            return null;
        }
        Log.e(TAG, "no method " + methodName + " on " + target.getClass().getName());
        return null;
    }
}
