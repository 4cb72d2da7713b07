package com.tallelor.android.util;

public class MultiDownloadController {
	private static MultiDownloadController controller;
	public static MultiDownloadController getController() { if (controller == null) controller = new MultiDownloadController(); return controller; }
	public String getRootDir() { return null; }
	public boolean freeBookExistsAtPath(String filename, String rootDir) { return false; }
	public boolean drmProtectedFileExistsAtPath(ACSMInfo acsm, String rootDir) { return false; }
	public boolean deletePreviousFile(ACSMInfo acsm) { return false; }
}
