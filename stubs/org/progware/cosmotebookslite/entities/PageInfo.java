package org.progware.cosmotebookslite.entities;

import java.util.ArrayList;
import java.util.List;

public class PageInfo {
	public List<Object> boxes = new ArrayList<Object>();
	public String pagePosition;
	public String getSerializedBoxes() { return ""; }
}
