/*
 * Shows the open book's highlights in a list pop-up, reading both their texts and their position
 * strings from the ReadingInfo of the shared ReaderActivity instance. Row i pairs the i-th text
 * with the i-th position string, so the two lists must have the same order and length. Tapping a
 * row takes the part of that position before '|' as a bookmark, jumps the page provider there,
 * refreshes the page view and closes the pop-up.
 */
package com.tallelor.android.cosmobooks;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.util.Log;

import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReadingInfo;

public class ReaderHighlightsPopUp extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_list_popup);
		TextView txt = (TextView)this.findViewById(R.id.title);
		txt.setText(R.string.highlights);
		View buttonClose = this.findViewById(R.id.edit_close_btn);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderHighlightsPopUp.this.finish();
			}
		});
		
		this.getListView().setDividerHeight(1);

		// Copied into an array once, when the pop-up is created; the adapter reads rows from it by
		// index.
		final String[] highlightTexts = ReaderActivity.getInstance().getReadingInfo().getHighlightsText().toArray(new String[0]);
		this.getListView().setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), R.layout.cosmo_reader_list_popup_highlights_row, highlightTexts) {
			// One holder field is shared by all getView calls and is overwritten on each call, so
			// it only describes the row being built in the current call.
			ViewHolder holder;
			// Fetched once when the adapter is built and indexed by the same row position as
			// highlightTexts.
			String[] highlightPositions = ReaderActivity.getInstance().getReadingInfo().getHighlightsArray();
			
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	LayoutInflater inflater = (LayoutInflater)getApplicationContext()
		    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	
		        // A recycled row already carries its ViewHolder in its tag, so the findViewById
		        // lookups only run for newly inflated rows.
		        if (convertView == null) {
	                convertView = inflater.inflate(R.layout.cosmo_reader_list_popup_highlights_row, null);
	                
	                holder = new ViewHolder();
	                holder.title = (TextView) convertView.findViewById(R.id.highlightTitle);
	                holder.pageNum = (TextView) convertView.findViewById(R.id.highlightPage);
	                
		        	convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }

		        // long highlights are cut to 49 characters
		        String txt = "";
		        // A 49-character text is kept whole; a 50-character text becomes its first 49
		        // characters plus "...", which is 52 characters.
		        if(highlightTexts[position].length()<50){
		        	txt = highlightTexts[position];
		        }else{
		        	txt = highlightTexts[position].substring(0, 49)+"...";
		        }
		        
		        holder.title.setText(txt);
		        
		        if(ReaderActivity.getInstance().getReadingInfo().getFiletype()!=ReadingInfo.EPUB_FILETYPE){
		        	// the page number is the second comma-separated field of the highlight position
		        	String pagePrefix = "Page:";
		        	String highlight = highlightPositions[position];
		        	Log.d(this, "highlightsButton.setOnClickListener.s2="+highlight);
					int index = highlight.indexOf(",");
					// Drops the first field and the last character, then keeps the text up to the
					// next comma, so a second comma must follow. For "a,12,b" the cut gives "12,"
					// and the page shown is "Page:12".
					highlight = highlight.substring(index+1, highlight.length()-1);
					index = highlight.indexOf(",");
					String pageValue = highlight.substring(0, index);
					pageValue  = pagePrefix+pageValue;
		        	
		        	holder.pageNum.setText(pageValue);
		        }
		        else{
		        	// EPUB files, and PDFs in reflow mode, show no page number.
		        	holder.pageNum.setVisibility(View.GONE);
		        }

	            return convertView;
		    }
		    
		    class ViewHolder {
	            TextView title;
	            TextView pageNum;
	        }
			
		});
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		super.onListItemClick(l, v, pos, id);
		Log.d(this, "onListItemClick.pos="+pos);
		
		String[] highlights = ReaderActivity.getInstance().getReadingInfo().getHighlightsArray(); 
		// The bookmark is everything before the first '|', so each position string must contain
		// one.
		String bookmark = highlights[pos].substring(0, highlights[pos].indexOf('|'));
		ReaderActivity.getInstance().getPageProvider().gotoBookmark(bookmark);
		ReaderActivity.getInstance().getPageView().refresh();
		finish();
	}

}
