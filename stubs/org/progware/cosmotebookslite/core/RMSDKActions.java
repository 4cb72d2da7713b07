package org.progware.cosmotebookslite.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.progware.cosmotebookslite.entities.PageInfo;

public class RMSDKActions {
	public RMSDKActions(Resources resources) { }
	public String getTOC() { return null; }
	public String getLinkAtHitPoint(int x, int y, PageInfo info) { return null; }
	public String getHighlight(double x, double y) { return null; }
	public String getBookmarkPositionFromPoint(double x, double y) { return null; }
	public String getText(double x1, double y1, double x2, double y2) { return null; }
	public boolean canCopy() { return false; }
	public void getHighlightBoxes(int x, int y, int width, int height, PageInfo info) { }
	public int isLastPage() { return 0; }
	public int isFirstPage() { return 0; }
	public void removeAllHighlights() { }
	public void addHighlights(String[] vals) { }
	public void drawHighlights() { }
	public String getMeta(String filename, String key) { return null; }
	public String findText(int direction, String text, String from, PageInfo info) { return ""; }
	public Bitmap renderPage(String filename, String position, int width, int height, int zoom, int invert, int mode, Bitmap bitmap, PageInfo info) { return null; }
	public Bitmap renderPage(String filename, int page, int width, int height, int zoom, int invert, int mode, Bitmap bitmap, PageInfo info) { return null; }
	public Bitmap getCover(int width, int height, String filename) { return null; }
	public String setBookmark() { return null; }
	public int getPageNumberForBookmark(String bookmark) { return 0; }
	public int getpagessize(int width, int height, String filename, String p) { return 0; }
	public boolean isActivated() { return false; }
	public int activateDevice(String user, String password, String provider) { return 0; }
	public int deactivateDevice() { return -1; }
	public int fulfillACSM(String path) { return 0; }
}
