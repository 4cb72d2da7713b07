package com.tallelor.android.util;

import android.os.Environment;

import java.io.File;

/**
 * Tells whether a book about to be downloaded is already in the books folder, and removes it
 * before a new download.
 */
public class MultiDownloadController {
	private static MultiDownloadController controller;

	public static MultiDownloadController getController() {
		if (controller == null) {
			controller = new MultiDownloadController();
		}
		return controller;
	}

	public String getRootDir() {
		return Environment.getExternalStorageDirectory() + "/Digital Editions/";
	}

	public boolean freeBookExistsAtPath(String filename, String rootDir) {
		return new File(rootDir, filename).exists();
	}

	public boolean drmProtectedFileExistsAtPath(ACSMInfo acsm, String rootDir) {
		File f = bookFile(acsm, rootDir);
		return f != null && f.exists();
	}

	public boolean deletePreviousFile(ACSMInfo acsm) {
		File f = bookFile(acsm, getRootDir());
		return f != null && f.delete();
	}

	/** The book the ACSM describes: its title with its format's extension, null without a title. */
	private File bookFile(ACSMInfo acsm, String rootDir) {
		if (acsm == null || acsm.getTitle().length() == 0) {
			return null;
		}
		return new File(rootDir, acsm.getTitle() + (acsm.getFormat().contains("pdf") ? ".pdf" : ".epub"));
	}
}
