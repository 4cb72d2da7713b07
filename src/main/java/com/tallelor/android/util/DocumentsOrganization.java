package com.tallelor.android.util;

/**
 * The order in which the library and the purchases are shown.
 */
public class DocumentsOrganization {

	public enum SORT_FIELD { TITLE, AUTHOR, DATE }

	public enum SORT_ORDER { ASC, DESC }

	public static SORT_FIELD sortField = SORT_FIELD.TITLE;
	public static SORT_ORDER sortOrder = SORT_ORDER.ASC;
}
