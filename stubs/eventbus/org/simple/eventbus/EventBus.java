/*
 * Stand-in for AndroidEventBus (org.simple:androideventbus), which no registry here serves: delivers each posted
 * event on the main thread to the @Subscriber methods of the registered objects whose parameter type accepts the
 * event and whose tag is the post's tag.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {
    static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    /**
     * Subscribers are held strongly until unregister, where AndroidEventBus keeps only weak
     * references.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // The framework's own classes hold no subscribers.
        for (Class<?> type = subscriber.getClass(); type != null && !type.getName().startsWith("android")
                && !type.getName().startsWith("java"); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public synchronized void post(Object event, String tag) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (Method method : entry.getValue()) {
                if (method.getAnnotation(Subscriber.class).tag().equals(tag)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    Object subscriber = entry.getKey();
                    mainHandler.post(() -> invoke(method, subscriber, event));
                }
            }
        }
    }

    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A subscriber's exception is rethrown here and crashes the main thread, where
            // AndroidEventBus catches it and only prints the stack trace.
            throw new RuntimeException(e);
        }
    }
}
