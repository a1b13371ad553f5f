/*
 * Performs one blocking HTTP request and returns the whole body as UTF-8 text. openUrl encodes the
 * Parameters once and puts them in the URL for GET or in the body for POST. When asked, it adds
 * the Authorization header from the login token, then reads the answer. Any IOException becomes a
 * ThinkchatException, including the one getInputStream throws for an error status. The connection
 * is always disconnected.
 */
package com.briratro.net;

import android.text.TextUtils;

import com.briratro.entity.MorePicture;
import com.briratro.global.Common;
import com.briratro.listener.BaseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request to the server and returns its answer as text.
 */
public class Utility {

	/**
	 * Marks the edges of each part in a multipart body, so it must not appear inside any field
	 * value or file.
	 */
	private static final String BOUNDARY = "----ThinkchatFormBoundary7MA4YWxk";

	/**
	 * GET sends params in the query; POST sends them as a form, or as multipart/form-data when
	 * files were added. loginType 1 adds the Authorization header with the login token;
	 * loginType 2 adds it only while a token is held (the SMS code call clears it first).
	 * Blocks on the network: never call it on the main thread.
	 */
	public static String openUrl(String url, String httpMethod, Parameters params,
			int loginType, BaseListener listener) throws ThinkchatException {
		HttpURLConnection conn = null;
		try {
			String query = encodeParameters(params);
			// Only GET appends the query, and an empty query adds no '?'. Methods other than GET
			// and POST send no parameters at all.
			if (httpMethod.equals("GET") && query.length() > 0) {
				url = url + "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(httpMethod);
			if (loginType == 1 || (loginType == 2 && !TextUtils.isEmpty(Common.getToken()))) {
				// The header value is the prefix from Oauth2AccessTokenHeader followed directly by
				// Common.getToken().
				String prefix = new Oauth2AccessTokenHeader().getWeiboAuthHeader(httpMethod, url, params);
				conn.setRequestProperty("Authorization", prefix + Common.getToken());
			}
			if (httpMethod.equals("POST")) {
				conn.setDoOutput(true);
				// Any file switches the whole body to multipart: each text field becomes a part,
				// and the query string built above is not sent.
				if (params.mFiles.size() > 0) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					writeMultipart(out, params);
					out.close();
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					// The form body is the same text GET would append to the URL; for example, a=1
					// and b="x y" give a=1&b=x+y.
					out.write(query.getBytes("UTF-8"));
					out.close();
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads in 4 KB chunks until the end of the stream, then decodes all the bytes at
			// once, so a multi-byte character split across chunks stays whole.
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new ThinkchatException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Keys and values are URL-encoded as UTF-8, and a null value becomes empty; for example, key k
	 * with null gives k=.
	 */
	private static String encodeParameters(Parameters params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.mKeys.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			String value = params.mValues.get(i);
			sb.append(URLEncoder.encode(params.mKeys.get(i), "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Writes each text field as its own part, then each picture file streamed from its path under
	 * the picture's key, then the closing boundary ending in --. A missing file throws
	 * FileNotFoundException, which openUrl turns into ThinkchatException.
	 */
	private static void writeMultipart(OutputStream out, Parameters params) throws IOException {
		for (int i = 0; i < params.mKeys.size(); i++) {
			String value = params.mValues.get(i);
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + params.mKeys.get(i) + "\"\r\n\r\n"
					+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
		}
		for (MorePicture picture : params.mFiles) {
			File file = new File(picture.filePath);
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + picture.key + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
