/*
 * Wraps one HttpURLConnection. open() creates it lazily with 5-second connect and read timeouts.
 * conn() and getContentLength() share that connection, and close() disconnects and clears it, so
 * the next call opens a new one.
 */
package com.telvitor.cmn.img;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request: conn() gives the body, or null on any error or a non-2xx answer.
 */
public class HttpConnection {
	/**
	 * In milliseconds, for both connecting and reading.
	 */
	private static final int TIMEOUT = 5000;
	private String url;
	private String method;
	private HttpURLConnection connection;

	public HttpConnection(String url, String method) {
		this.url = url;
		this.method = method;
	}

	private HttpURLConnection open() throws Exception {
		// Set up only once; later calls reuse the same connection and request.
		if (connection == null) {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			connection.setDoInput(true);
		}
		return connection;
	}

	public InputStream conn() {
		try {
			HttpURLConnection c = open();
			int code = c.getResponseCode();
			// Any code outside 200..299, such as 404 or 304, gives null instead of a body.
			if (code < 200 || code >= 300)
				return null;
			return c.getInputStream();
		} catch (Exception e) {
			// Any exception, including a timeout or a bad url, becomes null.
			return null;
		}
	}

	/** The answer's Content-Length (connecting if needed); -1 when unknown or on error. */
	public int getContentLength() {
		try {
			return open().getContentLength();
		} catch (Exception e) {
			return -1;
		}
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
