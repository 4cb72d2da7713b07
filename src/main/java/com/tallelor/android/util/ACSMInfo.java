/*
 * Reads an ACSM token with a pull parser and keeps the trimmed text of its title and format
 * elements; both stay empty for null input or when parsing fails before reaching them.
 */
package com.tallelor.android.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The title and format (mime type) an ACSM fulfilment token names; empty when unreadable.
 */
public class ACSMInfo {
	private String title = "";
	private String format = "";

	public ACSMInfo(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			// Every matching element is read, so if a tag appears more than once the last one's
			// text wins.
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && p.getName().equals("title")) {
					title = p.nextText().trim();
				} else if (e == XmlPullParser.START_TAG && p.getName().equals("format")) {
					format = p.nextText().trim();
				}
			}
			in.close();
		} catch (Exception e) {
			Log.e(this, "ACSMInfo: " + e);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getFormat() {
		return format;
	}
}
