package org.progware.cosmotebookslite.entities;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reading engine's page record: the stored position of the page and the boxes
 * (android.graphics.Rect, bitmap pixels) the engine last laid over its text.
 */
public class PageInfo {
	public List<Object> boxes = new ArrayList<Object>();
	public String pagePosition;

	/** Each box as "left,top,right,bottom;", in order; "" when there are none. */
	public String getSerializedBoxes() {
		StringBuilder s = new StringBuilder();
		for (Object o : boxes) {
			Rect r = (Rect) o;
			s.append(r.left).append(',').append(r.top).append(',').append(r.right).append(',').append(r.bottom).append(';');
		}
		return s.toString();
	}
}
