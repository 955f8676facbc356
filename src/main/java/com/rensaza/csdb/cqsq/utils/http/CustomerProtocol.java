/*
 * Sends form-encoded POST requests and checks device connectivity. post copies the varargs pairs
 * into a UTF-8 url-encoded body and runs it with the shared client from CustomerHttpClient. It
 * returns the response text for status 200 or 206. Other statuses and I/O failures reach the
 * caller as RuntimeException, while encoding and protocol errors are only logged and give null.
 * checkNet reports whether wifi or mobile data is connected or connecting.
 */
package com.rensaza.csdb.cqsq.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class CustomerProtocol {
	
	//指定字符集
	protected static final String CHARSET = "UTF-8";
	
	protected static final String TAG = "CustomerProtocol";
	
	/**
	 * Returns null when a 200/206 response has no entity, or after an encoding or protocol error.
	 * With no params the body is an empty form.
	 */
	public static String post(String url,NameValuePair... params){
		String result = null;
		try{
			//把参数放入到HttpEntity里
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			for(NameValuePair para: params){
				formparams.add(para);
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
			
			//使用post方式提交
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			
			//发送请求并等待相应
			HttpClient client = CustomerHttpClient.getHttpClient();
			
			HttpResponse response = client.execute(request);
			
			//判断状态码是否是200 OK或206
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK 
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT){
				HttpEntity httpEntity = response.getEntity();
				if(httpEntity!=null)
					result = EntityUtils.toString(httpEntity,CHARSET);
			}else{
				// This is not an IOException, so none of the catch clauses below handle it and it
				// reaches the caller.
				throw new RuntimeException("请求失败");
			}
		}catch(UnsupportedEncodingException e){
			Log.w(TAG, e.getMessage());
		}catch(ClientProtocolException e){
			// ClientProtocolException and UnsupportedEncodingException are IOException subclasses,
			// so their clauses must stay above the IOException clause. Both only log here and fall
			// through to return null.
			Log.w(TAG, e.getMessage());
		}catch(IOException e){
			Log.w(TAG, e.getMessage());
			throw new RuntimeException("连接失败",e);
		}
		return result;
	}
	
	public static boolean checkNet(Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cwjManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 		NetworkInfo netInfo = cwjManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 设备可能没有某种网络类型，此时对应的NetworkInfo为null
        if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
        		|| (netInfo != null && netInfo.isConnectedOrConnecting())) {
			// A network that is still connecting counts too, so true can be returned before the
			// link is usable.
			flag = true;
		}
		return flag;

	}
}
