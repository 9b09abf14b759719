/*
 * A process-wide event bus that maps string keys to lists of callbacks. Registration and lookup
 * are synchronized on the single instance. dispatch calls the callbacks for a key in registration
 * order.
 */
package com.calvivio.shuowan.sdk.base.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK内部事件总线：按key注册回调，dispatch时依次调用
 */
public final class EventUtil {

	private static EventUtil instance;
	private final Map<String, List<EventCallback>> callbacks = new HashMap<String, List<EventCallback>>();

	private EventUtil() {
	}

	public static synchronized EventUtil getInstance() {
		if (instance == null) {
			instance = new EventUtil();
		}
		return instance;
	}

	public synchronized void addCallback(String key, EventCallback callback) {
		List<EventCallback> list = callbacks.get(key);
		if (list == null) {
			list = new ArrayList<EventCallback>();
			callbacks.put(key, list);
		}
		// Duplicates are not checked, so adding one callback twice makes it run twice per
		// dispatch.
		list.add(callback);
	}

	public synchronized void removeAllCallback(String key) {
		// Removes every callback under the key at once, because there is no per-callback removal.
		callbacks.remove(key);
	}

	public synchronized boolean hasCallback(String key) {
		List<EventCallback> list = callbacks.get(key);
		return list != null && !list.isEmpty();
	}

	public void dispatch(String key, Object... args) {
		List<EventCallback> list;
		synchronized (this) {
			list = callbacks.get(key);
			if (list == null) {
				return;
			}
			// Callbacks run on a copy taken under the lock and are called outside it. A callback
			// can therefore add or remove callbacks without breaking this loop, and a slow
			// callback does not block other threads from registering.
			list = new ArrayList<EventCallback>(list);
		}
		for (EventCallback callback : list) {
			callback.onEvent(args);
		}
	}
}
