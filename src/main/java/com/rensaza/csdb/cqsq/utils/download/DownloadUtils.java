/*
 * Runs a blocking GET on the shared HTTP client and returns the body as UTF-8 text. A missing
 * entity, a non-200 status or any exception all give an empty string, and exceptions are logged
 * with the URL.
 */
package com.rensaza.csdb.cqsq.utils.download;

import android.content.Context;
import android.util.Log;

import com.rensaza.csdb.cqsq.utils.http.CustomerHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 以GET方式下载指定地址的数据，在工作线程中调用
 */
public class DownloadUtils {
	
	protected static final String TAG = "DownloadUtils";
	
	protected Context context;
	protected String url;
	
	public DownloadUtils(Context context, String url) {
		this.context = context;
		this.url = url;
	}
	
	/**
	 * 返回UTF-8文本；任何失败都返回""，不返回null
	 */
	public String downloadData() {
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(request);
			// The entity is read in full before the status is checked, so a non-200 reply is also
			// consumed, which lets its connection go back to the shared pool.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return body;
			}
		} catch (Exception e) {
			Log.w(TAG, url + " " + e);
		}
		return "";
	}
}
