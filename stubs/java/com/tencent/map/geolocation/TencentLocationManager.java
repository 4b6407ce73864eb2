// Stand-in for the Tencent location SDK's TencentLocationManager (not served here): reports
// Android's own last known location (LocationManager) once, on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private Context context;
	private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager(context);
	}

	/** Android's fixes have one coordinate system only: nothing to set. */
	public void setCoordinateType(int coordinateType) {
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener))
						return;
				}
				Location loc = lastKnown();
				if (loc != null)
					listener.onLocationChanged(new TencentLocation(loc), 0, "ok");
				else
					listener.onLocationChanged(null, 1, "没有可用的位置");
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		for (String p : PROVIDERS) {
			try {
				Location loc = lm.getLastKnownLocation(p);
				if (loc != null)
					return loc;
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		return null;
	}
}
