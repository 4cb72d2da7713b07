package com.tallelor.android.slidemenu;

public class SlideoutHelper {
	public void close() { }
}
