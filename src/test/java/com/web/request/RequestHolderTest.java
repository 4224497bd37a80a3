/*
 * Checks that RequestHolder keeps one request per thread, so a value set on one thread is not seen
 * by another.
 */
package com.web.request;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class RequestHolderTest {

	private static HttpServletRequest newRequest() {
		// Every method of this proxy returns null; the test only needs separate objects to compare
		// by identity.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
	}

	@Test
	public void eachThreadGetsTheRequestSetOnIt() throws InterruptedException {
		final HttpServletRequest mine = newRequest();
		final HttpServletRequest other = newRequest();
		final HttpServletRequest[] seen = new HttpServletRequest[2];
		RequestHolder.setRequest(mine);
		final Thread thread = new Thread(() -> {
			seen[0] = RequestHolder.getRequest();
			RequestHolder.setRequest(other);
			seen[1] = RequestHolder.getRequest();
		});
		thread.start();
		thread.join();
		// A new thread starts with no request, even though the main thread has one set.
		assertNull(seen[0]);
		assertSame(other, seen[1]);
		// Setting a request on the other thread leaves this thread's request unchanged.
		assertSame(mine, RequestHolder.getRequest());
	}
}
