/*
 * Streams one HTTP GET body to a local file in 8 KB chunks, giving an optional listener
 * whole-percent progress and then doComplete. A non-200 status or any read or write failure ends
 * the call before doComplete. Once the connection is opened, it is disconnected on every path.
 */
package com.cynora.thinkchatsdk.net;

import android.content.Context;

import com.cynora.thinkchatsdk.Interface.FileDownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:文件下载
 */
public class SocketHttpRequester {

	/**
	 * Saves fileUrl to savePath, reporting progress and completion to the listener. Any failure
	 * is thrown to the caller.
	 */
	public static void downloadFile(Context context, String fileUrl, String savePath, FileDownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when no length is sent, which turns off progress updates but not the
			// copy.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(savePath);
			try {
				byte[] buffer = new byte[8192];
				int done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0 && listener != null) {
						// Multiplying by 100L does the math in long; 3,000,000 of 6,000,000 bytes
						// gives 50.
						listener.onProgress((int) (done * 100L / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		if (listener != null) {
			listener.doComplete();
		}
	}

}
