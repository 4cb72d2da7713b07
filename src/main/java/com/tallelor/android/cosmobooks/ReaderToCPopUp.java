/*
 * Shows the book's table of contents in a pop-up and moves the reader to the entry the user taps.
 * The rows come straight from getToC(). On a tap, the entry at that index is read from getToC()
 * again and turned into a bookmark by getToCItemPosition. The page provider then jumps to that
 * bookmark, the page view refreshes, and the pop-up closes.
 */
package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.ReaderActivity;

public class ReaderToCPopUp extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup);
		TextView txt = (TextView)this.findViewById(R.id.title);
		txt.setText(R.string.toc);
		View buttonClose = this.findViewById(R.id.edit_close_btn);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderToCPopUp.this.finish();
			}
		});
		
		this.getListView().setDividerHeight(1);
		this.getListView().setAdapter(new ArrayAdapter(this, R.layout.cosmo_reader_list_popup_row, R.id.content, ReaderActivity.getInstance().getReadingInfo().getToC()));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		Log.d(this, "onListItemClick.pos="+pos);

		// Looks the entry up again by index, so getToC() must return the same order it had when
		// the adapter was built.
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(ReaderActivity.getInstance().getReadingInfo().getToCItemPosition(ReaderActivity.getInstance().getReadingInfo().getToC()[pos]));
		ReaderActivity.getInstance().getPageView().refresh();
		finish();
	}

}
