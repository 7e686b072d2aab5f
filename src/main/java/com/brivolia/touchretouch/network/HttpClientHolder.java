/*
 * Lazily builds one shared OkHttpClient behind a double-checked singleton, with connect, read and
 * write timeouts of 120 seconds each.
 */
package com.brivolia.touchretouch.network;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
	public static volatile HttpClientHolder instance;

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

	private OkHttpClient client;

	/**
	 * synchronized so concurrent first calls build only one client; every later call returns that
	 * same instance.
	 */
	public synchronized OkHttpClient getClient() {
		if (client == null) {
			OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
			builder.connectTimeout(120L, TimeUnit.SECONDS);
			builder.readTimeout(120L, TimeUnit.SECONDS);
			builder.writeTimeout(120L, TimeUnit.SECONDS);
			client = builder.build();
		}
		return client;
	}
}
