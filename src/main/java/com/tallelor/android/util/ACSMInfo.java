package com.tallelor.android.util;

import java.io.InputStream;

public class ACSMInfo {
	public ACSMInfo(InputStream in) { }
}
