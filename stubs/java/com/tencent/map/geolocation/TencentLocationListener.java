// Stand-in for the Tencent location SDK's TencentLocationListener (not served here).
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	/** error 0 means location holds a fix; otherwise location is null and reason says why. */
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
