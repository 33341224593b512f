/*
 * Sends a form-encoded request and returns the response body as UTF-8 text.
 */
package com.garsaza.tang.set;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

	/** method 1: POST form, 0: GET with a query. Returns the body, or null on failure. */
	public String getJson(String url, String[] names, String[] values, int method) {
		try {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (i > 0)
					query.append('&');
				// Only values are URL-encoded, and null values become empty: names
				// {"phone","code"} with {"138","a b"} give "phone=138&code=a+b". values must be at
				// least as long as names.
				query.append(names[i]).append('=')
						.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
			// With any method other than 0 or 1 the parameters are not sent.
			if (method == 0)
				url = url + "?" + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each take up to 10 seconds before the exception turns
			// into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (method == 1) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 gives null without the body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
