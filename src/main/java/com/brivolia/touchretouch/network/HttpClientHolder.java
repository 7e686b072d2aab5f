package com.brivolia.touchretouch.network;

import f.x;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
	public static HttpClientHolder instance;

	private HttpClientHolder() {
	}

	public static HttpClientHolder getInstance() {
		if (instance == null) {
			synchronized (HttpClientHolder.class) {
				if (instance == null) {
					instance = new HttpClientHolder();
				}
			}
		}
		return instance;
	}

	private x client;

	/**
	 * The client is built on the first call and then reused. Each of its three settings is 120
	 * seconds.
	 */
	public x getClient() {
		if (client == null) {
			x.b_2 builder = new x().k();
			builder.c(120L, TimeUnit.SECONDS);
			builder.d(120L, TimeUnit.SECONDS);
			builder.e(120L, TimeUnit.SECONDS);
			client = builder.a();
		}
		return client;
	}
}
