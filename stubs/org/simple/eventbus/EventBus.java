// Replacement for AndroidEventBus (org.simple.eventbus), which no registry serves: delivers events by parameter type and tag on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subscribers are the @Subscriber methods (own or inherited) with one parameter. An event goes to
 * each one whose parameter type takes it and whose tag equals the post's tag. Sticky events are
 * kept per (type, tag) and handed to later registerSticky calls. Delivery is always posted to the
 * main Looper, never run inline.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Map<List<Object>, Object> stickyEvents = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = subscriber.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // An overridden subscriber counts once: the subclass's version.
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (this) {
            subscribers.put(subscriber, methods);
        }
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        Map<List<Object>, Object> sticky;
        synchronized (this) {
            sticky = new LinkedHashMap<>(stickyEvents);
        }
        for (Map.Entry<List<Object>, Object> e : sticky.entrySet()) {
            deliver(subscriber, e.getValue(), (String) e.getKey().get(1));
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, Subscriber.DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event) {
        postSticky(event, Subscriber.DEFAULT_TAG);
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            stickyEvents.put(Arrays.<Object>asList(event.getClass(), tag), event);
        }
        post(event, tag);
    }

    public synchronized Object peekStickyEvent(Class<?> type) {
        return stickyEvents.get(Arrays.<Object>asList(type, Subscriber.DEFAULT_TAG));
    }

    public void removeStickyEvent(Class<?> type) {
        removeStickyEvent(type, Subscriber.DEFAULT_TAG);
    }

    public synchronized void removeStickyEvent(Class<?> type, String tag) {
        stickyEvents.remove(Arrays.<Object>asList(type, tag));
    }

    /** Posts the event to each matching method of the subscriber, skipped if it unregisters first. */
    private void deliver(final Object subscriber, final Object event, String tag) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Method m : methods) {
            if (!m.getAnnotation(Subscriber.class).tag().equals(tag)
                    || !box(m.getParameterTypes()[0]).isInstance(event)) {
                continue;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (EventBus.this) {
                        if (!subscribers.containsKey(subscriber)) {
                            return;
                        }
                    }
                    try {
                        m.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                        if (cause instanceof Error) throw (Error) cause;
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    /** boolean -> Boolean, int -> Integer and so on; other types stay. */
    private static Class<?> box(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
