/*
 * Subclasses register candidate class names against minimum SDK levels through
 * addImplementationClass, and callers then invoke build to get one instance. The map is kept in
 * descending key order, so build tries the newest qualifying candidate first and steps down level
 * by level.
 */
package com.dradadex.decode;

import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Picks the implementation of an interface that suits the running SDK level. Implementations are
 * named by class so that classes using newer APIs are loaded only where those APIs exist. The
 * registered class with the highest minimum SDK not above Build.VERSION.SDK_INT wins; when none
 * can be loaded, the default implementation is returned.
 */
public abstract class PlatformSupportManager<T> {

	private static final String TAG = PlatformSupportManager.class.getSimpleName();

	private final Class<T> managedInterface;
	private final T defaultImplementation;
	// Highest minimum SDK first.
	private final SortedMap<Integer, String> implementations;

	/**
	 * Both checks run up front, so build can always return defaultImplementation as a valid T.
	 */
	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		if (!managedInterface.isInterface()) {
			throw new IllegalArgumentException(managedInterface + " is not an interface");
		}
		if (!managedInterface.isInstance(defaultImplementation)) {
			throw new IllegalArgumentException(defaultImplementation + " does not implement " + managedInterface);
		}
		this.managedInterface = managedInterface;
		this.defaultImplementation = defaultImplementation;
		// reverseOrder makes entrySet iterate from the highest key down. For example, with keys 11
		// and 8 on SDK 10, 11 is skipped and 8 is tried.
		this.implementations = new TreeMap<Integer, String>(Collections.reverseOrder());
	}

	/**
	 * Registering the same minVersion twice replaces the earlier class name.
	 */
	protected final void addImplementationClass(int minVersion, String className) {
		implementations.put(minVersion, className);
	}

	public final T build() {
		for (Map.Entry<Integer, String> entry : implementations.entrySet()) {
			int minVersion = entry.getKey();
			if (Build.VERSION.SDK_INT >= minVersion) {
				String className = entry.getValue();
				try {
					// asSubclass throws if the class does not implement managedInterface, and
					// getConstructor needs a public no-argument constructor; either failure lands
					// in the catch below.
					Class<? extends T> clazz = Class.forName(className).asSubclass(managedInterface);
					Log.i(TAG, "Using implementation " + clazz + " of " + managedInterface + " for SDK " + minVersion);
					return clazz.getConstructor().newInstance();
				} catch (Exception e) {
					// A class that cannot be loaded or built falls through to the next candidate.
					Log.w(TAG, "Cannot use " + className, e);
				}
			}
		}
		Log.i(TAG, "Using default implementation " + defaultImplementation.getClass() + " of " + managedInterface);
		return defaultImplementation;
	}

}
