package com.web.request;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the request in a thread local.
 */
public class RequestHolder {

	private static final Logger log = LoggerFactory.getLogger(RequestHolder.class);

	/**
	 * Each thread sees only the request stored for it.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	/**
	 * Returns null when the calling thread has no request stored.
	 */
	public static HttpServletRequest getRequest() {
		return currentRequest.get();
	}

	/**
	 * Stores the request for the calling thread only.
	 */
	public static void setRequest(final HttpServletRequest request) {
		currentRequest.set(request);
	}

}
