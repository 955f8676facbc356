/*
 * Lazily builds one HttpClient for the whole process, with a 5000 ms connect timeout and a 10000
 * ms read timeout. It is backed by a thread-safe connection manager so that several worker threads
 * can use it at once.
 */
package com.rensaza.csdb.cqsq.utils.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用一个线程安全的HttpClient，带连接和读取超时
 */
public class CustomerHttpClient {
	
	//连接超时、读取超时（毫秒）
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SO_TIMEOUT = 10000;
	
	private static HttpClient customerHttpClient;
	
	/**
	 * Synchronized so that two threads making the first call together cannot each build a client.
	 * Every later call returns the same instance.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			customerHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
		}
		return customerHttpClient;
	}
}
