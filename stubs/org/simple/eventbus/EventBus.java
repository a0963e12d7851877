/*
 * Stand-in for AndroidEventBus, which no registry serves: a small working event bus. post(event,
 * tag) calls, on the main thread, each registered method whose @Subscriber tag is the tag and
 * whose one parameter takes the event.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event, String tag) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final Object subscriber : mSubscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] types = method.getParameterTypes();
                if (annotation != null && annotation.tag().equals(tag) && types.length == 1
                        && types[0].isInstance(event)) {
                    // Every match is queued to the main looper, since this stub has no thread
                    // modes, unlike AndroidEventBus, whose @Subscriber mode can also run a
                    // subscriber on the posting thread or in the background.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSubscribers.contains(subscriber)) {
                                try {
                                    method.invoke(subscriber, event);
                                } catch (ReflectiveOperationException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
