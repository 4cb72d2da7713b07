/*
 * Shows the signed-in user's hub purchases in both a grid and a list view, each backed by a new
 * adapter over the same array every time loadData runs. On each resume it either keeps the views
 * as they are (no network), starts a purchases fetch whose results come back through
 * doneWithPurchases, or shows an empty list with a not-connected panel. The search box fills the
 * inherited filteredCloud and isInSearchModeCloud fields, which loadData reads to choose between
 * filtered and full data. A tap in either adapter reaches openItemAtPositon, which resolves the
 * purchase from the same array the adapters show and, after a short delay, hands its download URL
 * to TabControllerActivity. The static instance set in onCreate is how other code reaches this
 * activity.
 */
package com.tallelor.android.cosmobooks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubPurchasesTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.PurchasesSortByAuthor;
import com.tallelor.android.util.PurchasesSortByTitle;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudGridActivity extends CosmoGridActivity {
	
	/**
	 * Set in onCreate to the most recently created activity and never cleared here; getInstance
	 * and getCurrentInstance both return it.
	 */
	private static CloudGridActivity instance;
	private CloudGridAdapter gridadapter;
	private CloudListAdapter listadapter;
	/**
	 * Starts as an empty array, so a loadData before any fetch stops at its early-return check
	 * instead of building adapters. Only onResume and doneWithPurchases replace it, and loadData
	 * rewrites it in sorted order.
	 */
	private ClientPurchase[] books = new ClientPurchase[0];
	/**
	 * Cover href of the purchase last sent for download over WiFi; stays null for downloads
	 * started from the no-WiFi prompt.
	 */
	private String lastDownloadThumb;
	/**
	 * Created with the activity, so it posts to the main looper; openItemAtPositon uses it to
	 * delay the download step.
	 */
	private Handler mHandler = new Handler();

	public static CosmoGridActivity getInstance() {
		return getCurrentInstance();
	}
	
	public String getLastDownloadThumb() {
		return lastDownloadThumb;
	}
	
	/**
	 * After this call getLastDownloadThumb returns null until the next WiFi download sets a new
	 * href.
	 */
	public void usedLastDownloadThumb() {
		lastDownloadThumb = null;
	}
	
	/**
	 * In search mode with a filter list, shows the filter results and leaves books untouched, so
	 * clearing the search brings back the full list. Otherwise sorts books and rebuilds both
	 * adapters. A null books array, or an empty one with no adapters yet, returns early.
	 */
	@Override
	protected void loadData() {
		
		// An empty filteredCloud still takes this branch and shows no items; only a null list
		// falls back to the full books.
		if (isInSearchModeCloud && filteredCloud != null){
			// we need to load filtered data.
			ClientPurchase[] booksFiltered = filteredCloud.toArray(new ClientPurchase[filteredCloud.size()]);			
			gridadapter = new CloudGridAdapter(this, booksFiltered);
			listadapter = new CloudListAdapter(this, booksFiltered);
			homegridview.setAdapter(gridadapter);		
			homelistview.setAdapter(listadapter);
			((CloudGridAdapter)homegridview.getAdapter()).notifyDataSetChanged();
			((CloudListAdapter)homelistview.getAdapter()).notifyDataSetChanged();
		} else { 
			// load all (not filtered) purchases. 
			if (books != null){
				// Returns only when there are no purchases and no adapter exists yet; once
				// adapters exist, an empty books still rebuilds them so the views are emptied.
				if (books.length == 0 && gridadapter == null) return;
				// sorting purchases
				List<ClientPurchase> tmpBooks = new ArrayList<ClientPurchase>();
				// Copied into a list because Collections.sort works on lists, not arrays.
				for (ClientPurchase b: books) tmpBooks.add(b);
	
				// The sorted order is written back into books, so positions in the adapters built
				// below match books[position] in openItemAtPositon. Any other sort field keeps the
				// current order.
				if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.TITLE){
					Collections.sort(tmpBooks, new PurchasesSortByTitle());
					books = tmpBooks.toArray(new ClientPurchase[tmpBooks.size()]);		
				} else if (DocumentsOrganization.sortField == DocumentsOrganization.SORT_FIELD.AUTHOR){
					Collections.sort(tmpBooks, new PurchasesSortByAuthor());					
					books = tmpBooks.toArray(new ClientPurchase[tmpBooks.size()]);					
				}
				// New adapters are built on every call rather than updating the old ones in place.
				gridadapter = new CloudGridAdapter(this, books);
				listadapter = new CloudListAdapter(this, books);
				
				homegridview.setAdapter(gridadapter);	
				homelistview.setAdapter(listadapter);
			} else return;
		}
	}
	
	public static CloudGridActivity getCurrentInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudGridActivity.instance = this;

		// The edit control is hidden for this screen.
		findViewById(R.id.edit_btn_frame).setVisibility(View.GONE);
		
		// Search Button Start
		final ImageButton buttonSearch = (ImageButton) findViewById(R.id.search_btn);  
		final RelativeLayout searchbutton = (RelativeLayout)findViewById(R.id.search_popup);
	    View.OnClickListener buttonSearchListener = new View.OnClickListener() {           
	        public void onClick(View v) {    
	        	// With no user (null or empty name) the popup is always forced hidden. Otherwise
	        	// it toggles between VISIBLE and GONE; an INVISIBLE popup is left unchanged.
	        	if (Settings.user == null || Settings.user.length() == 0){
	        		searchbutton.setVisibility(View.GONE);
	        	} else {
	                if(searchbutton.getVisibility() == View.VISIBLE)
	                	searchbutton.setVisibility(View.GONE);
	                else
	                	if(searchbutton.getVisibility() == View.GONE){
	                		searchbutton.setVisibility(View.VISIBLE);	                		
	                	}
	        	}
	        }
	    };
	    buttonSearch.setOnClickListener(buttonSearchListener);
	    // Search Button End
	}

	@Override
	protected void onResume() {
		Log.d(this, "onResume");

		// Three cases: without network the views keep whatever they last showed; with a user and a
		// possible session the not-connected panel is hidden and a fetch starts behind a progress
		// dialog; otherwise the data is emptied and the panel shown.
		if (!Settings.isNetworkAvailable()) {
			// No network so do nothing.
			Log.d(this, "onResume().NoNetwork");
		} else if (Settings.user != null && Hub.canHaveSession()) {
			Log.d(this, "onResume().Reloading...");
			
			LinearLayout notLoggedIn = (LinearLayout)findViewById(R.id.cosmo_not_connected_linear);
			notLoggedIn.setVisibility(View.GONE);

			DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
			Hub.cleanCachedClientPurchases();
			new HubPurchasesTask().execute(0, 100);
		} else { 
			
			// Search mode is not reset in this branch, so a later loadData can still show an old
			// filteredCloud.
			List<ClientPurchase> b = new ArrayList<ClientPurchase>();
			books = b.toArray(new ClientPurchase[b.size()]);
			gridadapter = new CloudGridAdapter(this, books);
			listadapter = new CloudListAdapter(this, books);
			homegridview.setAdapter(gridadapter);		
			homelistview.setAdapter(listadapter);
			((CloudGridAdapter)homegridview.getAdapter()).notifyDataSetChanged();
			((CloudListAdapter)homelistview.getAdapter()).notifyDataSetChanged();

			LinearLayout notLoggedIn = (LinearLayout)findViewById(R.id.cosmo_not_connected_linear);
			notLoggedIn.setVisibility(View.VISIBLE);	
		}
		
		// get the search box
		final EditText searchField = (EditText)findViewById(R.id.search_string);
	    // setOnKeyListener replaces any listener from an earlier resume, so repeated resumes do
	    // not stack handlers.
	    searchField.setOnKeyListener(new View.OnKeyListener(){
	    	@Override
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    		boolean consumed = false;
	    		// Only the key-down of Enter is handled and consumed; key-up and all other keys
	    		// return false so the text field still processes typing normally.
	    		if (event.getAction() == KeyEvent.ACTION_DOWN){
		    		switch (keyCode){
		    		case KeyEvent.KEYCODE_ENTER:
		    			// do search
		    			Log.d(this,"Search started");
		    			// For example "  Dune " becomes "dune", which matches the label "Dune
		    			// Messiah" in the loop below.
		    			String filter = searchField.getText().toString().trim().toLowerCase();
		    			if (filter.length() > 0 ){
		    				CloudGridActivity.this.isInSearchModeCloud = true;
		    				CloudGridActivity.this.filteredCloud = new ArrayList<ClientPurchase>();
		    				// Filtering always runs over the full books, never over an earlier
		    				// filter, and keeps books' sorted order.
		    				for (ClientPurchase b: books)
		    					if (b.getLabel().toLowerCase().contains(filter)){
		    						CloudGridActivity.this.filteredCloud.add(b);
		    					}
		    				loadData();
		    			} else { // an empty search string resets search mode
		    				CloudGridActivity.this.isInSearchModeCloud = false;
		    				CloudGridActivity.this.filteredCloud = null;
		    				loadData();
		    			}
		    			
		    			// The soft keyboard is hidden after every Enter, whether a search ran or
		    			// search mode was reset.
		    			InputMethodManager imm = (InputMethodManager) CloudGridActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);    			
		    			consumed = true;
		    			break;
		    		}
	    		}
	    		return consumed; // do not consume any other key event
	    	}
	    });

		// get Clear Search button action
		ImageButton clearSearchButton = (ImageButton)findViewById(R.id.clear_search_btn);  
	    View.OnClickListener clearSearchListener = new View.OnClickListener() { 
	    	
	        public void onClick(View v) {    
	        	Log.i("piani clearsearchclick","piani clearsearchclick");
                
            	// Search mode ends on every tap, so the loadData below shows the full books.
            	CloudGridActivity.this.isInSearchModeCloud = false;
            	CloudGridActivity.this.filteredCloud = null;
            	
            	// When the box is already empty the popup is hidden too; with text in it only the
            	// text is cleared, so a second tap closes the popup.
            	if ( searchField.getText().toString().equalsIgnoreCase("") ){
            		Log.i("piani clearsearchclick","kai kani hide to searchfield");   
            		RelativeLayout searchbutton = (RelativeLayout)findViewById(R.id.search_popup);
            		searchbutton.setVisibility(View.GONE);
            	}
            	
            	searchField.setText("");
            	
            	loadData();
	        	
	        }
	    };	    
	    clearSearchButton.setOnClickListener(clearSearchListener);
		// end of clear search button
	    
	    
		// get log in button action
	    Button loginBtn = (Button)findViewById(R.id.cosmo_store_connect);
	    View.OnClickListener loginListener = new View.OnClickListener() { 
	    	
	    	
	        public void onClick(View v) {    
	        	Log.i("piani loginclick","piani loginclickclick");
	    	     
	        	// The static flag is set before the login screen starts.
	        	LoginActivity.comesFromNotLoggedInCloudScreen = true;
	    		Intent intent = new Intent().setClass(CloudGridActivity.this, LoginActivity.class);
	    		CloudGridActivity.this.startActivity(intent);
	        	
	        	
	        }
	    };	    
	    loginBtn.setOnClickListener(loginListener);
		// end of login button
		
		
		super.onResume();
	}
	
	
	/**
	 * Completion of the fetch started in onResume: closes its progress dialog, replaces books and
	 * redraws.
	 */
	public void doneWithPurchases(ClientSublist<ClientPurchase> purchases) {
		Log.d("cloud gridactivity dismissProgressDialog","dismissProgressDialog");
		// The progress dialog from onResume is closed before the data is replaced.
		DialogFactory.dismissProgressDialog();
		List<ClientPurchase> b = Hub.getPurchases(purchases);
		// If search mode is still on, loadData keeps showing the old filteredCloud, and the new
		// purchases appear only after the search is cleared.
		books = b.toArray(new ClientPurchase[b.size()]);
		
		loadData();
		
	}

	@Override
	public void openItemAtPositon(final int position) {
		Log.d(this, "openItemAtPositon(" + position + ")");

		// position comes from the adapters that loadData built: over filteredCloud in search mode,
		// else over books in its sorted order.
		final ClientPurchase b = isInSearchModeCloud && filteredCloud != null ? filteredCloud.get(position) : books[position];

		// The progress dialog is skipped when the download URL contains ".acsm"; the toast is
		// shown in either case.
		DialogFactory.showWaitToast(this);
		if (!Hub.getPurchaseDownloadUrl(b).contains(".acsm")) {
			Log.d("attempt for progress", "attempt for progress");
    		DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.downloading));
		}
		// The download step runs 500 ms later on the main thread; the URL is fetched again inside
		// it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final String url = Hub.getPurchaseDownloadUrl(b);
				Log.d("LibraryActivity",
						"downloadBook: " + b.getEAN() + " url=" + url);

				// On WiFi the title and authors travel with the download; without WiFi the user is
				// asked first, and a yes downloads with a null map.
				if (Settings.isWiFiAvailable(CloudGridActivity.this)) {
					if (b.getImages() != null && b.getImages().length > 0 && b.getImages()[0].getHref() != null) {
						Log.d(this, "lastDownloadThumb="
								+ b.getImages()[0].getHref());
						lastDownloadThumb = b.getImages()[0].getHref().toString();
					}

					Map<String, String> tmpFreeBookTitleAuthorPair = new HashMap<String, String>();
					tmpFreeBookTitleAuthorPair.put("title", b.getLabel());

					StringBuilder builder = new StringBuilder();
					// Authors are joined with commas and no spaces; an author ending in ";" loses
					// every semicolon. For example ["Smith;", "Doe"] gives "Smith,Doe".
					for (String author : b.getAuthors()) {
						if (author.endsWith(";")) {
							author = author.replace(";", "");
						}
						if (builder.length() > 0) {
							builder.append(",");
						}
						builder.append(author);
					}
					tmpFreeBookTitleAuthorPair.put("author",
							builder.toString());

					TabControllerActivity.getInstance()
							.DownloadAndFullfill(url, b.getId(),
									Settings.store,
									tmpFreeBookTitleAuthorPair);
				} else {
					DialogFactory.getTwoOptionsDialog(
							CloudGridActivity.this,
							getString(R.string.app_name),
							getString(R.string.download_connection_nowifi),
							getString(R.string.yes), getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.d("choice", "..." + which);
									if (which == DialogInterface.BUTTON_POSITIVE) {
										TabControllerActivity
												.getInstance()
												.DownloadAndFullfill(url,
														b.getId(),
														Settings.store,
														null);
									} else {
										// Declining closes the progress dialog shown before the
										// delay, and nothing is downloaded.
										DialogFactory.dismissProgressDialog();
									}
								}
							}).show();
				}
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		Log.d(this, "onBackPressed");
		// Back leaves this tab for the home tab instead of finishing the activity.
		TabControllerActivity.getInstance().selectHomeTab();

	}
	
	/**
	 * Picks the comparison by sort name, matched case-insensitively: title compares labels, author
	 * compares first authors, and any other name returns 1.
	 */
	public int comparePurchases(ClientPurchase o1, ClientPurchase o2, String typeOfSorting) {
		if (typeOfSorting.equalsIgnoreCase(DocumentsOrganization.SORT_FIELD.TITLE.toString())){
			return o1.getLabel().compareTo(o2.getLabel());
		} else if (typeOfSorting.equalsIgnoreCase(DocumentsOrganization.SORT_FIELD.AUTHOR.toString())){
			return o1.getAuthors()[0].compareTo(o2.getAuthors()[0]);
		}
		
		return 1;
		
	}
}
