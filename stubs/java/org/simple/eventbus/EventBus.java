/*
 * Stand-in for EventBus of AndroidEventBus (org.simple.eventbus), a library no registry here
 * serves. A small working bus with the members the app calls: getDefault, register, unregister
 * and post(event, tag).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a posted event to every registered object's @Subscriber method whose tag equals the
 * posted tag and whose single parameter type accepts the event. Methods run on the main thread:
 * directly when posting from it, otherwise through a Handler on the main looper.
 */
public class EventBus {

	private static final String TAG = "EventBus";

	static final String DEFAULT_TAG = "default_tag";

	private static volatile EventBus sDefaultBus;

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		if (sDefaultBus == null) {
			synchronized (EventBus.class) {
				if (sDefaultBus == null) {
					sDefaultBus = new EventBus();
				}
			}
		}
		return sDefaultBus;
	}

	/**
	 * Collects the @Subscriber methods of the object's class and its superclasses. Registering the
	 * same object twice keeps one entry per method.
	 */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscriptions) {
			// A method overridden in a subclass is taken once, from the subclass.
			List<String> seenSignatures = new ArrayList<String>();
			Class<?> clazz = subscriber.getClass();
			while (clazz != null && !isSystemClass(clazz.getName())) {
				for (Method method : clazz.getDeclaredMethods()) {
					Subscriber annotation = method.getAnnotation(Subscriber.class);
					if (annotation == null || Modifier.isStatic(method.getModifiers())) {
						continue;
					}
					Class<?>[] params = method.getParameterTypes();
					if (params.length != 1) {
						Log.e(TAG, method + " needs exactly one parameter");
						continue;
					}
					String signature = method.getName() + "(" + params[0].getName() + ")";
					if (seenSignatures.contains(signature)) {
						continue;
					}
					seenSignatures.add(signature);
					method.setAccessible(true);
					Subscription subscription = new Subscription(subscriber, method,
							annotation.tag(), box(params[0]));
					if (!mSubscriptions.contains(subscription)) {
						mSubscriptions.add(subscription);
					}
				}
				clazz = clazz.getSuperclass();
			}
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
				if (mSubscriptions.get(i).subscriber == subscriber) {
					mSubscriptions.remove(i);
				}
			}
		}
	}

	public void post(Object event, String tag) {
		if (event == null) {
			return;
		}
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription subscription : mSubscriptions) {
				if (subscription.tag.equals(tag)
						&& subscription.eventType.isAssignableFrom(event.getClass())) {
					targets.add(subscription);
				}
			}
		}
		for (final Subscription subscription : targets) {
			final Object deliveredEvent = event;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				invoke(subscription, deliveredEvent);
			} else {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						invoke(subscription, deliveredEvent);
					}
				});
			}
		}
	}

	private void invoke(Subscription subscription, Object event) {
		// A subscriber unregistered after the post was queued no longer receives it.
		synchronized (mSubscriptions) {
			if (!mSubscriptions.contains(subscription)) {
				return;
			}
		}
		try {
			subscription.method.invoke(subscription.subscriber, event);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "cannot call " + subscription.method, e);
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

	private static boolean isSystemClass(String name) {
		return name.startsWith("java.") || name.startsWith("javax.")
				|| name.startsWith("android.");
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}

	private static final class Subscription {
		final Object subscriber;
		final Method method;
		final String tag;
		final Class<?> eventType;

		Subscription(Object subscriber, Method method, String tag, Class<?> eventType) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
			this.eventType = eventType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Subscription)) {
				return false;
			}
			Subscription other = (Subscription) o;
			return subscriber == other.subscriber && method.equals(other.method);
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(subscriber) * 31 + method.hashCode();
		}
	}
}
