/*
 * Each call reads the property again, so setting it at run time redirects every later request,
 * file task and image load.
 */
package com.myapp.youxin.action;

/**
 * The server's address: the system property "youxin.host", this machine by default.
 */
public class HostUtil {

	public static String getHost() {
		return System.getProperty("youxin.host", "http://localhost:8080");
	}

	public static String getImageHost() {
		return getHost();
	}
}
