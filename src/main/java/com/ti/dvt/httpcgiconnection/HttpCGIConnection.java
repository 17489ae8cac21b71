package com.ti.dvt.httpcgiconnection;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches files from the target through its CGI: the file's path is the query of the URL.
 */
public class HttpCGIConnection {
	private String url;

	public HttpCGIConnection(String url) {
		this.url = url;
	}

	/**
	 * Writes the target's file src to dest; returns dest, or null on any failure.
	 */
	public String transferFile(String src, String dest) {
		try {
			// The whole source path is one encoded query: "/tmp/a b" becomes "?%2Ftmp%2Fa+b".
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?"
					+ URLEncoder.encode(src, "UTF-8")).openConnection();
			// Five-second limits, so a silent target fails instead of hanging.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status but 200 returns null without creating dest.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			// An existing dest is overwritten.
			OutputStream out = new FileOutputStream(dest);
			in.transferTo(out);
			out.close();
			in.close();
			return dest;
		} catch (Exception e) {
			Logger.log("Transfer of " + src + " from " + url + " failed", e);
			return null;
		}
	}
}
