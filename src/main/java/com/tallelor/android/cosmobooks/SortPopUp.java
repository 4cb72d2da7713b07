/*
 * Lets the user choose the field documents are sorted by, storing the choice in the static
 * sortField and sortOrder of DocumentsOrganization. Every opening resets sortOrder to ascending
 * and ticks the icon that matches the current sortField. Tapping a row sets sortField, moves the
 * tick and closes the pop-up. The close button closes it without changing the field.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tallelor.android.R;
import com.tallelor.android.util.DocumentsOrganization;

/**
 * This is the sort pop-up window.
 * It is showing the sort buttons for documents sorting. 
 *
 */
public class SortPopUp extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_sort_popup_activity);
	
		//Handle the Sort buttons
		ImageButton buttonSortClose = (ImageButton) findViewById(R.id.sort_close_btn);
		// Runs on every opening, so the order returns to ascending even if the user closes without
		// choosing.
		DocumentsOrganization.sortOrder = DocumentsOrganization.SORT_ORDER.ASC;

		// The click listeners go on these whole rows; the tick ImageButtons below only show which
		// field is selected.
		LinearLayout titleLinearLayout = (LinearLayout) findViewById(R.id.sort_by_title_linear);
		LinearLayout authorLinearLayout = (LinearLayout) findViewById(R.id.sort_by_author_linear);
		LinearLayout dateLinearLayout = (LinearLayout) findViewById(R.id.sort_by_date_linear);

		//If a sort option is already selected, we change the picture.
		final ImageButton titleTick = (ImageButton) findViewById(R.id.sort_by_title_btn);
		final ImageButton authorTick = (ImageButton) findViewById(R.id.sort_by_author_btn);
		final ImageButton dateTick = (ImageButton) findViewById(R.id.sort_by_date_btn);
		
		/**
		 * Check first which Sort Field is selected.
		 */
		if(DocumentsOrganization.sortField==DocumentsOrganization.SORT_FIELD.TITLE){
			authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		}
		else if(DocumentsOrganization.sortField==DocumentsOrganization.SORT_FIELD.AUTHOR){
			authorTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
		}
		else{
			// Any field other than TITLE or AUTHOR, including DATE and a null value, ends here and
			// ticks date.
			authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
			dateTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
		}
		
		View.OnClickListener buttonSortCloseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortPopUp.this.finish();
			}
		};
		
		View.OnClickListener titleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener sets all three icons so that exactly one is ticked, then closes
				// the pop-up straight away.
				DocumentsOrganization.sortField=DocumentsOrganization.SORT_FIELD.TITLE;
				authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				titleTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
				dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				finish();
			}
		};
		
		View.OnClickListener authorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocumentsOrganization.sortField=DocumentsOrganization.SORT_FIELD.AUTHOR;
				authorTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
				titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				dateTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				finish();
			}
		};
		
		View.OnClickListener dateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocumentsOrganization.sortField=DocumentsOrganization.SORT_FIELD.DATE;
				authorTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				titleTick.setBackgroundResource(R.drawable.cosmo_tick_empty_icon);
				dateTick.setBackgroundResource(R.drawable.cosmo_tick_icon);
				finish();
			}
		};
		
		// The row listeners only change sortField; nothing in this pop-up re-sorts the documents
		// itself.
		buttonSortClose.setOnClickListener(buttonSortCloseListener);
		titleLinearLayout.setOnClickListener(titleListener);
		authorLinearLayout.setOnClickListener(authorListener);
		dateLinearLayout.setOnClickListener(dateListener);
	}

}
