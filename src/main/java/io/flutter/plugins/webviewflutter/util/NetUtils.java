/*
 * Gathers network helpers: OkHttp calls through a client from NetModule, adding stored cookies to
 * request headers and reading a stream into bytes. It also calls Flutter over a MethodChannel,
 * checks connectivity and makes hex MD5 and SHA-1 digests. Both digest methods share toHexString
 * for their output.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.net.NetModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {


	/**
	 *
	 * @param context 上下文
	 * @param builder 请求构建器
	 * @param isSynchronized 是否是同步请求
	 * @param callback 异步请求，需要回调
	 * @return 同步请求的响应，异步请求时为 null
	 */
	public static Response request(Context context,Request.Builder builder, boolean isSynchronized, Callback callback) throws IllegalAccessException {
		try {
			// A new NetModule, and with it the client it returns, is made for every request.
			NetModule netModule = new NetModule(context);//网络请求模块
			Call call = netModule.getOkHttpClient().newCall(builder.build());
			if (isSynchronized) {
				// Blocks until the response arrives; the caller owns the Response and must close
				// it. An IOException is logged and gives null.
				return call.execute();//同步请求获取返回值
			} else {
				// Asynchronous calls return null at once; with a null callback the call is never
				// enqueued, so nothing is sent.
				if (callback != null) {
					call.enqueue(callback);//异步请求，这里请求有返回会调
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	public static Headers convertHeaders(Request request) {
		String cookie = CookieUtils.getCookie(request.url().toString());
		if(TextUtils.isEmpty(cookie)) {
			return request.headers();
		} else {
			// add appends a Cookie header and keeps any the request already had; an empty cookie
			// leaves the headers as they were.
			return request.headers().newBuilder().add("Cookie", cookie).build();
		}
	}

	/**
	 * Reads until -1 and returns all bytes; the stream is left open for the caller, and an
	 * IOException discards partial data and returns null.
	 */
	public static byte[] convertToByte(InputStream inputStream){
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while (((count = inputStream.read(buffer)) != -1)) {
				byteArrayOutputStream.write(buffer, 0, count);
			}
			return byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void invokeMethod(MethodChannel webviewChannel, String methodName, Object arg) {
		// A null channel makes this a no-op.
		if(webviewChannel != null){
			webviewChannel.invokeMethod(methodName, arg);
		}
	}

	/**
	 * 获取网络是否可用
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	private static final char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * 将16进制的byte数组转换成两位16进制数字的hex值
	 */
	private static String toHexString(byte[] buf) {
		StringBuilder r = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// High nibble then low nibble, each as a lowercase hex char; the masks drop sign
			// extension, e.g. byte -91 (0xA5) gives "a5".
			r.append(hexChar[(b & 0xf0) >>> 4]);
			r.append(hexChar[b & 0x0f]);
		}
		return r.toString();
	}


	/**
	 * 获取md5值
	 */
	public static String getMD5(String s) {
		if(TextUtils.isEmpty(s)) {
			return "";
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the default charset, UTF-8 on Android; null or empty input returns ""
			// before hashing.
			messageDigest.update(s.getBytes(), 0, s.getBytes().length);
			return toHexString(messageDigest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSHA1(String s) {
		if(TextUtils.isEmpty(s)) {
			return "";
		}
		// Encodes with the default charset, then hashes with the overload below.
		return getSHA1(s.getBytes());
	}

	public static String getSHA1(byte[] bytes) {
		// Null or empty arrays give "", as does a missing algorithm.
		if (bytes == null || bytes.length <= 0) {
			return "";
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
			messageDigest.update(bytes, 0, bytes.length);
			return toHexString(messageDigest.digest());
		} catch (Exception e) {
			return "";
		}
	}
}
