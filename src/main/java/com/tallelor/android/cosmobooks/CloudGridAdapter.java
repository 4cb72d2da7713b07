/*
 * Binds an array of purchases to grid tiles, one per purchase, shown by CloudGridActivity's grid
 * view. Each tile shows the title, the authors with the company in parentheses, and a placeholder
 * cover that a remote image may replace. Tapping the cover checks the first ebook form for
 * protection and the reader's activation state: a protected purchase on an unactivated reader
 * prompts to open the activation screen, while any other purchase is passed back to the activity
 * by position.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.activities.AdobeIdActivationActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;

import gr.alverix.android.reader.NativeCalls;

public class CloudGridAdapter extends BaseAdapter {
	private CloudGridActivity activity; 
	/**
	 * Holds the array passed in, so positions index the same order the activity uses in
	 * openItemAtPositon.
	 */
	private ClientPurchase data[];
	private LayoutInflater inflater;

	
	public CloudGridAdapter(CloudGridActivity gridActivity, ClientPurchase[] purchases) {
		activity = gridActivity;
		data = purchases;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	public int getCount() {
		return data.length;
	}
	
	/**
	 * Returns the position itself as the item; getView reads the purchase from data.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // A recycled tile is reused as is, and every field below is rewritten, so no state leaks
		 // between purchases.
		 View vi=convertView;
		 if(convertView==null)
			 vi = inflater.inflate(R.layout.cosmo_home_grid_tile, null);

		 
		 // Gets the views from the layout
		 TextView title = (TextView)vi.findViewById(R.id.book_title);
		 TextView author = (TextView)vi.findViewById(R.id.book_author);

		 ImageButton icon = (ImageButton)vi.findViewById(R.id.book_cover);
		 
		 final ClientPurchase item = data[position];

		 title.setText(item.getLabel());
		 
		// For authors ["A", "B", "C"] this builds "A, B, C", and the company follows with no
		// space, as in "A, B, C(Pub)". With no authors only "(Pub)" is shown.
		String authorsJoin = "";
		if ((item.getAuthors() != null) && (item.getAuthors().length > 0)) {
			for (int authorsIter = 0; authorsIter < item.getAuthors().length - 1; authorsIter++) {
				authorsJoin += item.getAuthors()[authorsIter] + ", ";
			}
			authorsJoin += item.getAuthors()[item.getAuthors().length - 1];
		}
		 
		 author.setText(authorsJoin + "(" + item.getCompany() + ")");
			// Placeholder cover: any format containing "pdf" gets the PDF image, every other
			// format, or none, the EPUB image. A first image with an href then loads over it.
		         icon.setImageResource(item.getFormat() != null && item.getFormat().toLowerCase().contains("pdf") ? 
		 				R.drawable.no_cover_image_pdf : R.drawable.no_cover_image_epub);

		// The remote cover loads over the placeholder only when the first image has an href.
		if (item.getImages() != null && item.getImages().length > 0
				&& item.getImages()[0].getHref() != null) {
			Log.d(this, ""
					+ item.getImages()[0].getHref());
			Hub.getImageLoader().DisplayImage(
					item.getImages()[0].getHref().toString(), activity,
					icon, false);
		}

		icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Activation is read at tap time, so activating afterwards takes effect on the
				// next tap without rebinding.
				final boolean isactivated = NativeCalls.getNativeCalls().isActivated();
				boolean isDRM = false;
                // Only the first ebook form is checked; a missing form or protection counts as
                // unprotected, and "adobedrm" is matched ignoring case.
                if ( (item.getEbookForms() != null) && (item.getEbookForms().length>0) && 
                		(item.getEbookForms()[0]!=null) && (item.getEbookForms()[0].getProtection() != null) ) {
                	Log.d(this,"Protection="+item.getEbookForms()[0].getProtection());
                	isDRM = item.getEbookForms()[0].getProtection().toLowerCase().contains("adobedrm");
                }
                
				if (isDRM && !isactivated) {
					DialogFactory.getTwoOptionsDialog(
							activity,
							activity.getString(R.string.app_name),
							activity.getString(R.string.activate_before_try_to_download),
							activity.getString(R.string.cosmo_activate_id),
							activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.d("choice", "..." + which);
									// The positive button opens activation in wizard mode; cancel
									// only closes the dialog, so nothing downloads.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										Bundle bundle = new Bundle();
										bundle.putBoolean(AdobeIdActivationActivity.ISWIZARD, true);
										Intent intent = new Intent()
												.setClass(
														activity,
														AdobeIdActivationActivity.class)
												.putExtras(bundle);
										activity.startActivity(intent);
									}
								}
							}).show();

				} else {
					// The position captured from getView is passed back unchanged.
					activity.openItemAtPositon(position);
				}
				
			}
		});
		 
		 return vi;
	}	
}
