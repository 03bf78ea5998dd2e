/*
 * Builds request URLs on one of two fixed API roots, chosen by Tools.isRelease, and makes blocking
 * GET and form POST calls that return the response body as a string. httpGet makes one attempt
 * and, on any exception, falls back to httpGetTry, which calls itself with a falling counter until
 * a call succeeds or the counter reaches zero. POSTs go through HttpPostForm, with one form field
 * per JSON key. GET and POST failures end as an empty string rather than an exception, so an empty
 * string covers both an empty body and a failed call.
 */
package com.rallalia.ludocafe.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
	private static final int DEFAULT_CONNECT_TIMEOUT = 3000;
	private static final int DEFAULT_READ_TIMEOUT = 10000;

	/**
	 * Both roots end in a slash, so the path passed to the request methods is appended without a
	 * leading slash of its own.
	 */
	public static String getHttpUrlRoot() {
		if(Tools.isRelease())
		{
			return "https://api.example/";
		}
		return "https://api-test.example/";
	}

	/**
	 * The body comes back as sent, line breaks included. Any failure
	 * hands off to httpGetTry with 5, which allows up to 6 attempts in all.
	 */
	public static String httpGet(String httpArg) {
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		try {
			String httpUrl = getHttpUrlRoot() + httpArg;
			System.out.println(httpUrl);
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/json");
			// Waits 3 seconds to connect and 10 seconds per read, so a dead host fails fast enough
			// for the retries to matter.
			connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
			connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
			connection.connect();
			InputStream is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			int read;
			// InputStreamReader is given no charset, so bytes are decoded with the platform
			// default charset before each char is appended.
			while ((read = reader.read()) != -1) {
				sbf.append((char) read);
			}
			return sbf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// retry up to 5 more times
			return httpGetTry(httpArg, 5);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
	}

	public static String httpGetTry(String httpArg, int count) {
		// The counter is the number of attempts still allowed, and it drops before the attempt:
		// httpGetTry(arg, 1) makes one attempt and on failure calls itself with 0, which returns
		// "" at once, so 5 gives five attempts.
		if (count <= 0) {
			return "";
		}
		count--;
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		try {
			String httpUrl = getHttpUrlRoot() + httpArg;
			System.out.println(httpUrl);
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
			connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
			connection.connect();
			InputStream is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			int read;
			while ((read = reader.read()) != -1) {
				sbf.append((char) read);
			}
			return sbf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Retries at once with no delay, and each retry is a nested call, so every finally
			// block closes its reader only as the recursion unwinds.
			return httpGetTry(httpArg, count);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
	}

	public static String httpPost(String httpArg, JSONObject params) {
		try {
			Map<String, String> requestProperty = new HashMap<String, String>();
			HttpPostForm multipart = new HttpPostForm(getHttpUrlRoot() + httpArg, "utf-8", requestProperty);

			// A null params object sends the form with no fields, and keys are added in the
			// JSONObject's own iteration order.
			if (params != null) {
				Iterator<String> ite = params.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					multipart.addFormField(key, params.getString(key));
				}
			}
			String response = multipart.finish();
			System.out.println(response);
			return response;
		} catch (Exception e) {

		}

		// Reached only when building or sending the form threw, and that exception is dropped
		// without logging.
		return "";
	}

	public static String httpPost(String httpArg) {
		return httpPost(httpArg, null);
	}

	/**
	 * Encodes by form rules, so spaces become '+'; for example "a b&c" gives "a+b%26c".
	 */
	public static String getEncodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
