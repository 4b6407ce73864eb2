/*
 * Gets one location fix from the Tencent location SDK and hands it to a LocationListener as an
 * upload request Action, or as null on error or after a 5-second timeout. startLocation arms a
 * Timer and registers this object for updates, and the timer task or onLocationChanged, whichever
 * reports, then unregisters the updates. setListener must be called before startLocation, because
 * both paths call the listener without a null check.
 */
package com.myapp.youxin.action;

import android.content.Context;

import com.myapp.youxin.listener.LocationListener;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.utils.ToastUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.Timer;
import java.util.TimerTask;

public class TcentLocation implements TencentLocationListener {
	private TencentLocationManager mLocationManager;
	private final static int[] LEVELS = { 0, 1, 3, 4 };
	private final static int DEFAULT = 2;
	/**
	 * Starts at LEVELS[DEFAULT], which is LEVELS[2] = 3, the value passed to setRequestLevel.
	 */
	private int mLevel = LEVELS[DEFAULT];
	private LocationListener listener;
	private Timer timer;
	private TimerTask timeout;
	private Context context;

	public TcentLocation(Context context) {
		this.context = context;
	}

	/**
	 * Valid only after startLocation, since mLocationManager is assigned there.
	 */
	public void stopLocation() {
		mLocationManager.removeUpdates(this);
	}

	public void startLocation() {
		timer = new Timer();
		// Fires once after 5000 ms unless onLocationChanged cancels it first, so the caller still
		// gets a callback, with null, when no fix arrives.
		timer.schedule(timeout = new TimerTask() {
			public void run() {
				timer.cancel();
				stopLocation();
				listener.onLocate(null);
			}
		}, 5000);
		// 创建定位实例
		mLocationManager = TencentLocationManager.getInstance(context);

		try {
			mLocationManager.setCoordinateType(1);
			TencentLocationRequest request = TencentLocationRequest.create().setInterval(5000).setRequestLevel(mLevel);
			mLocationManager.requestLocationUpdates(request, this);
		} catch (Exception e) {
			ToastUtil.show(context, e.getMessage());
			e.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
			ToastUtil.show(context, err.getMessage());
		}

	}

	/**
	 * Always carries userId. Latitude, longitude and a location string are added only for a
	 * non-null fix that passes the range check, so a null loc yields an action with userId alone.
	 */
	public static Action buildAction(Context context, TencentLocation loc) {
		Action action = new Action("upLoadLocation", "user");
		action.put("userId", MyApp.getApp(context).getUserOrEmpty().getId());
		if (loc != null) {
			double lat = loc.getLatitude(), lon = loc.getLongitude();
			// 过滤错误结果
			if (lat <= 180 && lon <= 180) {
				action.put("latitude", lat);
				action.put("longitude", lon);
				String address = loc.getProvince() + "-" + loc.getCity() + "-" + loc.getDistrict() + "-" + loc.getTown()
						+ "-" + loc.getStreet() + "-" + loc.getVillage() + "-" + loc.getStreetNo();
				action.put("location", address);
			}
		}
		return action;
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {

		// Cancel the timeout first so it cannot also report to the listener after this result;
		// when it has already run or is running, it reports instead, and so does an earlier fix.
		timer.cancel();
		if (!timeout.cancel())
			return;
		// error 0 is the success case. Any other code reports null, just like the timeout does.
		if (error == 0) {
			// 定位成功
			listener.onLocate(buildAction(context, location));
		} else {
			listener.onLocate(null);
		}
		stopLocation();

	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	public void setListener(LocationListener listener) {
		this.listener = listener;
	}

}
