package com.web.request;

import javax.servlet.http.HttpServletRequest;

import org.a.b_2;
import org.a.c;

/**
 * Holds the request in a thread local.
 */
public class RequestHolder {

	private static final b_2 log = c.a(RequestHolder.class);

	/**
	 * Each thread sees only the request stored for it.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	/**
	 * Returns null when the calling thread has no request stored.
	 */
	public static HttpServletRequest getRequest() {
		final HttpServletRequest request = currentRequest.get();
		return request;
	}

}
