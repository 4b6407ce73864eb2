// Stand-in for the Tencent location SDK's TencentLocation (not served here): a fix built from
// an Android Location, address parts taken from its extras ("" when absent).
package com.tencent.map.geolocation;

import android.location.Location;
import android.os.Bundle;

public class TencentLocation {

	private double latitude, longitude;
	private String province, city, district, town, street, village, streetNo;

	public TencentLocation(Location loc) {
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		Bundle b = loc.getExtras();
		province = part(b, "province");
		city = part(b, "city");
		district = part(b, "district");
		town = part(b, "town");
		street = part(b, "street");
		village = part(b, "village");
		streetNo = part(b, "streetNo");
	}

	private static String part(Bundle b, String key) {
		String s = b == null ? null : b.getString(key);
		return s == null ? "" : s;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTown() {
		return town;
	}

	public String getStreet() {
		return street;
	}

	public String getVillage() {
		return village;
	}

	public String getStreetNo() {
		return streetNo;
	}
}
