/**
 * Stand-in for AndroidEventBus's EventBus: delivers a posted event to each registered object's
 * {@link Subscriber} methods (declared in its class or any superclass, any visibility) whose tag
 * equals the post's tag and whose single parameter accepts the event, on the thread the method's
 * mode names.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    /** The tag of a post or a subscriber that names none. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers an object; registering the same object again changes nothing. */
    public synchronized void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (Object o : subscribers) {
            if (o == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            if (subscribers.get(i) == subscriber) {
                subscribers.remove(i);
            }
        }
    }

    /** Posts an event with the default tag. */
    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    /** Posts an event to the subscriber methods of this tag whose parameter type accepts it. */
    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Method method : subscriberMethods(target.getClass())) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (!annotation.tag().equals(tag)) {
                    continue;
                }
                if (!boxed(method.getParameterTypes()[0]).isInstance(event)) {
                    continue;
                }
                deliver(target, method, event, annotation.mode());
            }
        }
    }

    private void deliver(final Object target, final Method method, final Object event, ThreadMode mode) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (EventBus.this) {
                    // An object unregistered before a queued delivery runs gets nothing.
                    if (!isRegistered(target)) {
                        return;
                    }
                }
                invoke(target, method, event);
            }
        };
        switch (mode) {
            case POST:
                invoke(target, method, event);
                break;
            case ASYNC:
                async.execute(call);
                break;
            case MAIN:
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(target, method, event);
                } else {
                    mainHandler.post(call);
                }
                break;
        }
    }

    private boolean isRegistered(Object target) {
        for (Object o : subscribers) {
            if (o == target) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * The @Subscriber methods with one parameter of a class and its superclasses. A method that a
     * subclass overrides under the same tag is taken once, from the most derived class.
     */
    private static List<Method> subscriberMethods(Class<?> type) {
        List<Method> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterTypes().length != 1 || !method.isAnnotationPresent(Subscriber.class)) {
                    continue;
                }
                String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")"
                        + method.getAnnotation(Subscriber.class).tag();
                if (!seen.add(key)) {
                    continue;
                }
                method.setAccessible(true);
                result.add(method);
            }
        }
        return result;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
