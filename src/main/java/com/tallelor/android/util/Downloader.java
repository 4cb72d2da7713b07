package com.tallelor.android.util;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches books and tokens by URL (http(s) or file) and names them. A free book's title and
 * author are kept beside it in "<filename>.info" (a properties file, keys "title" and "author").
 */
public class Downloader {

	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)");

	/** The name the URL gives its file, "ERROR: " + reason when it cannot be reached. */
	public static String getURLFilename(String url) {
		if (url == null) {
			return null;
		}
		if (!url.toLowerCase().startsWith("http")) {
			return Uri.parse(url).getLastPathSegment();
		}
		try {
			URLConnection c = open(url);
			String cd = c.getHeaderField("Content-Disposition");
			Matcher m = FILENAME.matcher(cd == null ? "" : cd);
			String path = c.getURL().getPath();
			String name = m.find() ? m.group(1).trim() : Uri.decode(path.substring(path.lastIndexOf('/') + 1));
			c.getInputStream().close();
			return name;
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
	}

	public static InputStream getURLInputStream(String url) {
		try {
			return open(url).getInputStream();
		} catch (IOException e) {
			Log.e(Downloader.class, "getURLInputStream: " + e);
			return null;
		}
	}

	public static boolean downloadUrl(String url, String dir, String filename, Map<String, String> freeBookTitleAuthorPair) {
		File file = new File(dir, filename);
		try {
			new File(dir).mkdirs();
			InputStream in = open(url).getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			if (freeBookTitleAuthorPair != null) {
				Properties p = new Properties();
				for (Map.Entry<String, String> e : freeBookTitleAuthorPair.entrySet()) {
					p.setProperty(e.getKey(), e.getValue());
				}
				OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file.getPath() + ".info"), "UTF-8");
				p.store(w, null);
				w.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(Downloader.class, "downloadUrl " + url + ": " + e);
			file.delete();
			return false;
		}
	}

	/** Opens the URL following redirects; an HTTP error status is an IOException. */
	private static URLConnection open(String url) throws IOException {
		URLConnection c = new URL(url).openConnection();
		if (c instanceof HttpURLConnection) {
			HttpURLConnection h = (HttpURLConnection) c;
			if (h.getResponseCode() >= 400) {
				throw new IOException("HTTP " + h.getResponseCode() + " " + h.getResponseMessage());
			}
		}
		return c;
	}
}
