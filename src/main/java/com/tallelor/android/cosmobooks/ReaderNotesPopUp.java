/*
 * Lists the book's notes in a pop-up and jumps the reader to the note the user taps. The note
 * position strings are kept in a field so that the click handler can pass the one at the tapped
 * index to gotoBookmark; the display texts, built from those same positions, fill the rows. The
 * add button opens the note editor on the reader and closes the pop-up.
 */
package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallelor.android.R;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.ReaderActivity;

public class ReaderNotesPopUp extends ListActivity {
	
	/**
	 * Holds the note positions so that the tapped row index leads to its bookmark in
	 * onListItemClick.
	 */
	private String[] notes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup_notes);
		View buttonClose = this.findViewById(R.id.edit_close_btn);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderNotesPopUp.this.finish();
			}
		});
		
		View buttonAdd = this.findViewById(R.id.add_note_btn);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor is opened on the reader activity before this pop-up finishes.
				ReaderActivity.getInstance().showNoteEditor();
				ReaderNotesPopUp.this.finish();
			}
		});
		
		this.getListView().setDividerHeight(1);
		this.notes = ReaderActivity.getInstance().getReadingInfo().getNotesArray();
		// Built from the same notes array, so index i in both arrays refers to the same note.
		final String[] noteTexts = ReaderActivity.getInstance().getReadingInfo().getNotesTextArray(notes);
		this.getListView().setAdapter(new ArrayAdapter<String>(this, R.layout.cosmo_reader_list_popup_row, R.id.content, noteTexts));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		Log.d(this, "onListItemClick.pos="+pos);

		ReaderActivity.getInstance().getPageProvider().gotoBookmark(notes[pos]);
		ReaderActivity.getInstance().getPageView().refresh();
		finish();
	}

}
