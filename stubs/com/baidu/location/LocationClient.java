// Stand-in for the Baidu location SDK (a device), not the SDK.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location client that reports the position given by settings (Java system properties, read
 * at each fix, so a run or test can change them):
 * baidu.location.lat, baidu.location.lng, baidu.location.radius, baidu.location.province,
 * baidu.location.city, baidu.location.district, baidu.location.street.
 * An empty baidu.location.street gives a fix without a street, which the app treats as a
 * failed fix.
 * requestLocation() on a started client reports one fix; start() reports at once and then
 * every scan span only when the option's scan span is 1000 ms or more. Listeners are called on
 * the main thread.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable periodicFix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver(currentLocation());
			int span = option.getScanSpan();
			if (span >= 1000) {
				handler.postDelayed(this, span);
			}
		}
	};

	/**
	 * The context is ignored here; the real client uses it to reach the device's location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// With a scan span under 1000 ms, start() reports nothing here until requestLocation(),
		// while the real client locates once when started.
		if (option.getScanSpan() >= 1000) {
			handler.post(periodicFix);
		}
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacks(periodicFix);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = currentLocation();
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentLocation() {
		return new BDLocation(
				number("baidu.location.lat", 39.9087),
				number("baidu.location.lng", 116.3975),
				(float) number("baidu.location.radius", 30),
				System.getProperty("baidu.location.province", "北京市"),
				System.getProperty("baidu.location.city", "北京市"),
				System.getProperty("baidu.location.district", "东城区"),
				System.getProperty("baidu.location.street", "东长安街"));
	}

	private static double number(String key, double def) {
		try {
			String value = System.getProperty(key);
			return value == null || value.trim().length() == 0 ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

}
