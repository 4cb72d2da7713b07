/*
 * Hosts the app's tabbed main screen and routes incoming book downloads. onCreate builds seven
 * tabs, each running its own activity, wires the toolbar buttons, and hands any launch URI (from
 * the intent or already held in Settings.passedUri) to DownloadAndFullfill. That method works out
 * the file name, asks before replacing a book already on disk through showMultidownloadAlert, and
 * then calls fullFilmentTask. fullFilmentTask saves plain books into the Digital Editions folder,
 * or saves .acsm tickets as temp.acsm and starts ReaderActivity to fulfill them, with the outcome
 * reported in onActivityResult. A static reference set in onCreate lets other screens reach the
 * instance, and state is shared through Settings fields and two progress dialogs.
 */
package com.tallelor.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.tallelor.android.R;
import com.tallelor.android.Settings;
import com.tallelor.android.cloud.Cloud;
import com.tallelor.android.cosmobooks.CloudGridActivity;
import com.tallelor.android.slidemenu.MenuActivity;
import com.tallelor.android.slidemenu.SlideoutActivity;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Downloader;
import com.tallelor.android.util.Log;
import com.tallelor.android.util.MultiDownloadController;
import com.tallelor.android.util.PublicBookInfo;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;

public class TabControllerActivity extends TabActivity {

	private static final String GA_TRACKING_ID = "UA-00000000-0";

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Each tag is used both to select its tab and as the screen name the select*Tab methods send
	 * to the tracker.
	 */
	private final String TAB_HOME = "home";
	private final String TAB_LIBRARY = "library";
	private final String TAB_STORE = "store";
	private final String TAB_BASKET = "basket";
	private final String TAB_INFO = "info";
	private final String TAB_SETTINGS = "settings";
	private final String TAB_CLOUD = "globalsearch";

	/**
	 * Assigned in onCreate, so it holds the most recently created instance and is null until the
	 * first onCreate runs.
	 */
	private static TabControllerActivity context;

	/**
	 * Starts false; the showTabBar call at the end of onCreate sets it to true on tablets. It
	 * keeps showTabBar and hideTabBar from flipping the ViewFlipper twice in the same direction.
	 */
	private boolean tabBarVisible = false;
	
	/**
	 * While zero, DownloadAndFullfill opens the shared progress dialog. Only reTryDownload changes
	 * it, by incrementing it.
	 */
	private int timesTryingToReDownload = 0;

	public static TabControllerActivity getInstance() {
		return context;
	}

	/**
	 * Resolves the file name from the URL. A name holding the "ERROR:" marker is shown to the user
	 * as the message, and a null name gets the generic error. A book already on disk triggers the
	 * re-download prompt instead of a download. Otherwise control falls through to
	 * fullFilmentTask. bookId, store and the title/author map may be null, as the one-argument
	 * overload passes.
	 */
	public void DownloadAndFullfill(final String url, final String bookId, final String store,final Map<String, String> freeBookTitleAuthorPair) {
		Log.d(this, "DownloadAndFullfill 1");
		if(timesTryingToReDownload == 0){
			DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.downloading));
		}
		Log.d(this, "DownloadAndFullfill 2");
		String filename  = null;
		// check if it is a regular or an .acsm filename.
		if (url != null) {
			filename = Downloader.getURLFilename(url);
			Log.d(this, "DownloadAndFullfill.url=" + url);
			Log.d(this, "DownloadAndFullfill.filename=" + filename);
		}

		if (filename != null && !filename.contains("ERROR:")) {
			if (filename.contains(".acsm")) {
				// The ticket is read from the URL stream here, so the existence check can compare
				// the book it names against files under the controller's root directory.
				final ACSMInfo acsm = new ACSMInfo(
						Downloader.getURLInputStream(url));
				if (MultiDownloadController.getController()
						.drmProtectedFileExistsAtPath(acsm,MultiDownloadController.getController().getRootDir())) {

					final String myFilename = filename;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d(this, "0extradialog");
							showMultidownloadAlert(myFilename,
									url, bookId,
									store, acsm);
						}
					});
					// Returning here leaves the progress dialog open. The user's choice in the
					// alert either restarts the download or dismisses it.
					return;
				}
			} else if (MultiDownloadController.getController()
					.freeBookExistsAtPath(filename,MultiDownloadController.getController().getRootDir())) {
				// for normal files
				
				Log.d("dialog meta apo download again gia free vivlio", "dialog meta apo download again gia free vivlio");
				// Free books that already exist get a second progress dialog kept in
				// reDownloadExtraDialog, separate from the one DialogFactory manages.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// If that dialog is already showing, it is reused; otherwise a fresh one
						// is shown and stored.
						if(reDownloadExtraDialog != null){
							if(!reDownloadExtraDialog.isShowing()){
								Log.d(this, "1extradialog");
								reDownloadExtraDialog = ProgressDialog.show(TabControllerActivity.this,
										getString(R.string.app_name), getString(R.string.downloading));
							}
						}else{
							Log.d(this, "2extradialog");
							reDownloadExtraDialog = ProgressDialog.show(TabControllerActivity.this,
									getString(R.string.app_name), getString(R.string.downloading));
						}
					}
				});
								
				// Posted after the creation runnable, so the field is read on the UI thread once
				// the dialog exists.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(reDownloadExtraDialog != null){
							Window window = reDownloadExtraDialog.getWindow();
							WindowManager.LayoutParams wlp = window.getAttributes();

							// Anchors the dialog to the bottom of the screen and removes the
							// dimming, so it stays visible but does not cover the alert posted
							// next.
							wlp.gravity = Gravity.BOTTOM;
							wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
							window.setAttributes(wlp);
							}
						}
					});
				// this is a book we have already downloaded
				final String myFilename = filename;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.d("showmultidownloadalert", "showmultidownloadalert");
						showMultidownloadAlert(myFilename, url,
								bookId, store, null);
					}

				});
				return;
			}
			if(freeBookTitleAuthorPair !=null)
			Log.i("fullFilmentTask","fullFilmentTask me" + freeBookTitleAuthorPair.get("title")  + "kai author" + freeBookTitleAuthorPair.get("author") );
			// Reached for an .acsm whose book is not yet on disk, and for a plain file that does
			// not exist yet.
			fullFilmentTask(filename, url, bookId, store, freeBookTitleAuthorPair);
		} else if (filename != null) {
			// Either way the dialog opened at the start is dismissed. A non-null name reaching
			// this branch always contains "ERROR:", and that text itself is shown as the message.
			DialogFactory.dismissProgressDialog();
			if (filename.contains("ERROR:")) {
				DialogFactory.showInfo(this, getString(R.string.app_name),
						filename);
			}
		} else if (filename == null) {
			DialogFactory.dismissProgressDialog();
			DialogFactory
					.showInfo(
							TabControllerActivity.getInstance(),
							getString(R.string.app_name),
							getString(R.string.generic_librarybook_downloading_error));
		}
	}
	
	/**
	 * Set only from the free-book re-download path. Dismissed after a successful plain download or
	 * when the user cancels the re-download alert.
	 */
	public Dialog reDownloadExtraDialog;
	
	/**
	 * Only increments the retry counter; the other arguments are not used.
	 */
	public void reTryDownload(final String url, final String bookId, final String store,final Map<String, String> freeBookTitleAuthorPair,Timer timer){
		timesTryingToReDownload ++;
	}

	/**
	 * Used for URIs the activity was launched with. With no bookId or store, PublicBookInfo.store
	 * is skipped for .acsm tickets.
	 */
	public void DownloadAndFullfill(final String url) {
		DownloadAndFullfill(url, null, null, null);
	}

	public Timer timer = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(this, "onActivityResult: " + resultCode);
		
		// Dismissed before the result code is checked, so the progress dialog closes whatever the
		// reader returns.
		DialogFactory.dismissProgressDialog();
		// fullFilmentTask starts ReaderActivity with ReaderActivity.RESULT_CODE, and only a result
		// code equal to that value is handled here.
		if(resultCode == ReaderActivity.RESULT_CODE){
			
			String resultTxt = data.getExtras().getString("result");
			if(resultTxt.equals(NativeCalls.FULFILL_OK)){
				DialogFactory.showInfo(this, getString(R.string.app_name),
						getString(R.string.filedownloaded));
			}else if(resultTxt.equals(NativeCalls.FULFILL_ERROR)){
				DialogFactory
				.showInfo(
						this,
						getString(R.string.app_name),
						getString(R.string.generic_librarybook_downloading_error));
			}
			// Checked after any fulfill outcome. If the native layer reports no activation, the
			// user is offered activation of an Adobe ID before importing DRM books.
			boolean isActivated = NativeCalls.getNativeCalls().isActivated();
			if(isActivated == false){
				Log.d(this, "onActivityResult:!isActivated");
				Dialog dialog = DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name),
						getString(R.string.activate_before_try_to_import_drm), 
						getString(R.string.activate_adobe_id),
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.d("choice tabcontroller", "..." + which);

								// NEGATIVE BUTTON [cancel]
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									Log.d("choice tabcontroller", "ekane to comesFromExternalDrmBookDownloadingNoAdobe kai to allo null");
									// Cancelling clears the Settings flags that would otherwise
									// resume the pending DRM download later.
									Settings.comesFromExternalDrmBookDownloadingNoAdobe = false;
									Settings.passedUriForDrmResumeDld = null;

								}
								if (which == DialogInterface.BUTTON_POSITIVE) {
									Bundle bundle = new Bundle();
									// ISWIZARD set to true launches the activation screen in its
									// wizard mode.
									bundle.putBoolean(AdobeIdActivationActivity.ISWIZARD, true);
									Intent myIntent = new Intent()
									.setClass(
										TabControllerActivity.getInstance(),
											AdobeIdActivationActivity.class)
									.putExtras(bundle);
									TabControllerActivity.getInstance().startActivity(myIntent);
								}
							}
						});
				dialog.show();
			}
		}
	}

	public void selectHomeTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_HOME);
		// mGaTracker is assigned at the end of onCreate, so these select methods must only be
		// called after onCreate has finished.
		mGaTracker.sendView(TAB_HOME);
	}

	public void selectStoreTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_STORE);
		mGaTracker.sendView(TAB_STORE);
	}

	public void selectLibraryTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_LIBRARY);
		mGaTracker.sendView(TAB_LIBRARY);
	}

	public void selectInfoTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_INFO);
		mGaTracker.sendView(TAB_INFO);
	}
	
	public void selectSettingsTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_SETTINGS);
		mGaTracker.sendView(TAB_SETTINGS);
	}
	
	public void selectCloudTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_CLOUD);
		mGaTracker.sendView(TAB_CLOUD);
	}

	public void selectBasketTab() {
		TabHost tabHost = getTabHost();
		tabHost.setCurrentTabByTag(TAB_BASKET);
		mGaTracker.sendView(TAB_BASKET);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabcontroller);
		Log.d(this, "onCreate");
		// Set before the passed-URI handling below, because DownloadAndFullfill reaches the
		// instance through getInstance() on its error path.
		context = this;

		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		Resources res = getResources();

		// Tab for Home
		intent = new Intent().setClass(this, HomeActivity.class);
		// Tab tags must equal the TAB_ constants, since every selection goes through
		// setCurrentTabByTag.
		spec = tabHost.newTabSpec(TAB_HOME)
				.setIndicator(getString(R.string.tab_home),
						res.getDrawable(R.drawable.tab1)).setContent(intent);
		tabHost.addTab(spec);

		// Tab for LibraryActivity
		intent = new Intent().setClass(this, LibraryActivity.class);
		spec = tabHost
				.newTabSpec(TAB_LIBRARY)
				.setIndicator(getString(R.string.tab_library),
						res.getDrawable(R.drawable.tab2)).setContent(intent);
		tabHost.addTab(spec);

		// Tab for BooksCatalogActivity (i.e. Store)
		intent = new Intent().setClass(this, BooksCatalogActivity.class);
		spec = tabHost.newTabSpec(TAB_STORE)
				.setIndicator(getString(R.string.tab_store),
						res.getDrawable(R.drawable.tab7)).setContent(intent);
		tabHost.addTab(spec);

		// Tab for Basket
		intent = new Intent().setClass(this, StoreBasketActivity.class);
		spec = tabHost.newTabSpec(TAB_BASKET)
				.setIndicator(getString(R.string.tab_basket),
						res.getDrawable(R.drawable.tab3)).setContent(intent);
		tabHost.addTab(spec);
		
		// Tab for Cloud
		intent = new Intent().setClass(this, CloudGridActivity.class);
		spec = tabHost.newTabSpec(TAB_CLOUD)
				.setIndicator(getString(R.string.tab_cloud),
						res.getDrawable(R.drawable.tab8)).setContent(intent);
		tabHost.addTab(spec);

		// Tab for Info
		intent = new Intent().setClass(this, InfoActivity.class);
		// The icon is chosen once, at creation: tab10n when Cloud reports new info or a new manual
		// for Settings.store, tab10 otherwise.
		spec = tabHost
				.newTabSpec(TAB_INFO)
				.setIndicator(getString(R.string.tab_info),
						(Cloud.hasNewInfo(Settings.store) || Cloud.hasNewManual(Settings.store)) ? res.getDrawable(R.drawable.tab10n)
								: res.getDrawable(R.drawable.tab10))
				.setContent(intent);
		tabHost.addTab(spec);

		// Tab for Settings
		intent = new Intent().setClass(this, ApplicationSettingsActivity.class);
		spec = tabHost.newTabSpec(TAB_SETTINGS)
				.setIndicator(getString(R.string.tab_settings),
						res.getDrawable(R.drawable.tab5)).setContent(intent);
		tabHost.addTab(spec);

		// Index 0 is the Home tab, since it was added first.
		tabHost.setCurrentTab(0);

		// Implement tab events on the toolbar static buttons
		View.OnClickListener homeOCL = new View.OnClickListener() {
			public void onClick(View v) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTabByTag(TAB_HOME);
			}
		};
		findViewById(R.id.home_tab).setOnClickListener(homeOCL);
		findViewById(R.id.home_btn).setOnClickListener(homeOCL);

		View.OnClickListener booksOCL = new View.OnClickListener() {
			public void onClick(View v) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTabByTag(TAB_LIBRARY);
			}
		};
		findViewById(R.id.yourbooks_tab).setOnClickListener(booksOCL);
		findViewById(R.id.yourbooks_btn).setOnClickListener(booksOCL);

		View.OnClickListener storeOCL = new View.OnClickListener() {
			public void onClick(View v) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTabByTag(TAB_STORE);
			}
		};
		findViewById(R.id.bookscatalog_tab).setOnClickListener(storeOCL);
		findViewById(R.id.bookscatalog_btn).setOnClickListener(storeOCL);

		View.OnClickListener infoOCL = new View.OnClickListener() {
			public void onClick(View v) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTabByTag(TAB_INFO);
			}
		};
		findViewById(R.id.info_tab).setOnClickListener(infoOCL);
		findViewById(R.id.info_btn).setOnClickListener(infoOCL);

		View.OnClickListener settingsOCL = new View.OnClickListener() {
			public void onClick(View v) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTabByTag(TAB_SETTINGS);
			}
		};
		findViewById(R.id.settings_tab).setOnClickListener(settingsOCL);
		findViewById(R.id.settings_btn).setOnClickListener(settingsOCL);

		findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuButtonPressed();
			}
		});

		// An intent URI replaces any URI already stored in Settings.passedUri. If the intent
		// carries none, a previously stored one is still processed.
		if (getIntent().getData() != null) {
			Settings.passedUri = getIntent().getData();
		}
		if (Settings.passedUri != null) {
			Log.d(this, "Settings.passedUri != " + Settings.passedUri);
			
			// If decoding fails, the trace is only printed and the URI is used as it was received.
			try{
				decodeFilePathIfEncoded();
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			
			DownloadAndFullfill(Settings.passedUri.toString());
			// Cleared after use so that a later onCreate does not start the same download again.
			Settings.passedUri = null;
		}
		
		showTabBar();
		
		// Created last. Nothing above this point in onCreate calls a select*Tab method, which
		// would need the tracker.
		mGaInstance = GoogleAnalytics.getInstance( this );
		mGaInstance.setDebug(true);
		mGaTracker = mGaInstance.getTracker(GA_TRACKING_ID);

	}

	
	public void showTabBar() {
		// Only tablets have the flipping tab bar; on other devices this and hideTabBar do nothing.
		if(Settings.IS_TABLET && !tabBarVisible) {
			ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			viewFlipper.setInAnimation(this, R.anim.animate_from_bottom);
			// showNext moves between the flipper's children, so the visibility flag is what tells
			// this method which way the flip goes.
			viewFlipper.showNext();
			tabBarVisible = true;
		}
	}

	public void hideTabBar() {
		if(Settings.IS_TABLET && tabBarVisible) {
			ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			viewFlipper.setInAnimation(this, R.anim.animate_to_bottom);
			viewFlipper.showNext();
			tabBarVisible = false;
		}
	}
	
	public void showHideTabBar() {
		if(tabBarVisible) {
			hideTabBar();
		} else {
			showTabBar();
		}
	}
	
	@Override
	protected void onStop() {
		// Settings are persisted before the superclass stops the activity.
		Settings.saveSettings(this);
		super.onStop();
	}

	/**
	 * acsm is null for free books, which DownloadAndFullfill passes when the plain file already
	 * exists.
	 */
	private void showMultidownloadAlert(final String filename,
			final String url, final String bookId, final String store,final ACSMInfo acsm) {
		
		Log.d(this, "showMultidownloadAlert.filename=" + filename);
		Dialog dialog = DialogFactory.getTwoOptionsDialog(this, getString(R.string.app_name),
				getString(R.string.multidownload_alert), 
				getString(R.string.download_again),
				getString(R.string.cancel_download),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("choice", "..." + which);

						// POSITIVE BUTTON [delete and download again]
						if (which == DialogInterface.BUTTON_POSITIVE) {
							
							// The positive choice removes the existing copy and then repeats the
							// whole download through fullFilmentTask, without the title/author
							// map.
							Log.d(this, "showMultidownloadAlert.deletePreviousFile=" + MultiDownloadController.getController().deletePreviousFile(acsm));
							
							fullFilmentTask(filename, url, bookId, store, null);
						} else {
							// NEGATIVE BUTTON [cancel]
							if(reDownloadExtraDialog!=null && reDownloadExtraDialog.isShowing()){
								Log.i("reDownloadExtraDialog.isShowing()","reDownloadExtraDialog.isShowing()");
								reDownloadExtraDialog.dismiss();}
							DialogFactory.dismissProgressDialog();
						}
					}

				});
		dialog.show();
	}

	private void fullFilmentTask(String filename, String url, String bookId,
			String store, Map<String, String> freeBookTitleAuthorPair) {
		// For example, "book.acsm" becomes "book.acsm?koorongSolution=". The name still contains
		// ".acsm", so the plain-file branch below is not taken, and the ticket goes to the
		// temp.acsm branch.
		if (filename.toLowerCase().endsWith(".acsm")) {
			filename += "?koorongSolution=";
		}
		// A name that would resolve outside the Digital Editions folder stops the task. It closes
		// the dialog and logs, and shows no message to the user.
		if (!isInsideFolder(Environment.getExternalStorageDirectory() + "/Digital Editions/", filename)) {
			DialogFactory.dismissProgressDialog();
			Log.e(this, "DownloadAndFullfill.ERROR downloading book from url="
					+ url);
			return;
		}
		if (filename!=null && 	Downloader.downloadUrl(
				url, Environment.getExternalStorageDirectory()  + "/Digital Editions/", filename,freeBookTitleAuthorPair) && !filename.contains(".acsm")) {
			Log.d(this, "url1=" + url);
			// do not fulfill the acsm file
			DialogFactory.dismissProgressDialog();
			Log.d(this, "DownloadAndFullfill.File download complete");
			
			
			// A pending cover from the cloud grid takes priority over one from the library. Each
			// is marked used after download, so it is fetched once.
			if (CloudGridActivity.getCurrentInstance() != null && CloudGridActivity.getCurrentInstance().getLastDownloadThumb() != null) {
				Log.d("Downloader", "DownloadingLastThumb(f)=" + CloudGridActivity.getCurrentInstance().getLastDownloadThumb());
				// download the thumb
				String thumbExt = CloudGridActivity.getCurrentInstance().getLastDownloadThumb().substring(CloudGridActivity.getCurrentInstance().getLastDownloadThumb().lastIndexOf(".") + 1);
				Downloader.downloadUrl(CloudGridActivity.getCurrentInstance().getLastDownloadThumb(), Environment.getExternalStorageDirectory() + "/Digital Editions/",filename + "." + thumbExt,null);
				CloudGridActivity.getCurrentInstance().usedLastDownloadThumb();
			} else if (LibraryActivity.getInstance() != null && LibraryActivity.getInstance().getLastDownloadThumb() != null) {
				Log.d("Downloader", "DownloadingLastThumb(f)=" + LibraryActivity.getInstance().getLastDownloadThumb());
				// download the thumb
				String thumbExt = LibraryActivity.getInstance().getLastDownloadThumb().substring(LibraryActivity.getInstance().getLastDownloadThumb().lastIndexOf(".") + 1);
				if(freeBookTitleAuthorPair !=null)
				Log.i("fullFilmentTask","fullFilmentTask me" + freeBookTitleAuthorPair.get("title")  + "kai author" + freeBookTitleAuthorPair.get("author") );
				Downloader.downloadUrl(LibraryActivity.getInstance().getLastDownloadThumb(), Environment.getExternalStorageDirectory() + "/Digital Editions/",filename + "." + thumbExt,freeBookTitleAuthorPair);
				LibraryActivity.getInstance().usedLastDownloadThumb();
			}
			
			Log.i("pai na vgali to mnm filedownloaded","pai na vgali to mnm filedownloaded");
			// The message is posted to the UI thread because this task may run on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("pai na vgali to mnm filedownloaded 1","pai na vgali to mnm filedownloaded 1");
					DialogFactory.showInfo(TabControllerActivity.this,getString(R.string.app_name),getString(R.string.filedownloaded));
				}
			});
			
			if(reDownloadExtraDialog!=null && reDownloadExtraDialog.isShowing() ){
				Log.i("reDownloadExtraDialog.isShowing()","reDownloadExtraDialog.isShowing()");
				reDownloadExtraDialog.dismiss();
			}
		} else if (url != null && filename.contains(".acsm")
				&& Downloader.downloadUrl(
						url,
						Environment.getExternalStorageDirectory() + "",
						"temp.acsm",null)) {
			// if downloading succeeds, attempt to fulfill the file.
			if(bookId != null && store != null){
				// Records which book and store the ticket belongs to, keyed by the temp.acsm path,
				// before the reader fulfills it.
				PublicBookInfo.store(bookId, store, Environment.getExternalStorageDirectory() + "/temp.acsm");	
			}
			Log.d(this, "DownloadAndFullfill.url2=" + url);
			// The reader receives a "fulfill" command and the ticket path. Its result comes back
			// through onActivityResult, which reports success or failure.
			Intent myIntent = new Intent().setClass(
					TabControllerActivity.this, ReaderActivity.class);
			myIntent.putExtra("command", "fulfill");
			myIntent.putExtra("filename", Environment
					.getExternalStorageDirectory()
					+ "/temp.acsm");
			
			startActivityForResult(myIntent,ReaderActivity.RESULT_CODE);
			Log.d(this, "DownloadAndFullfill.ACSM Download complete");
		} else {
			DialogFactory.dismissProgressDialog();
			Log.e(this, "DownloadAndFullfill.ERROR downloading book from url="
					+ url);
		}
	}
	
	private static boolean isInsideFolder(String folder, String name) {
		try {
			// Canonical paths resolve "..", so a name such as "../x" under "/sdcard/Digital
			// Editions" gives "/sdcard/x", which fails the prefix test.
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// The separator is appended so that a sibling such as "/sdcard/Digital EditionsX" does
			// not match. A name that resolves to the folder itself also returns false.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void decodeFilePathIfEncoded() throws UnsupportedEncodingException{
		boolean isEncoded = false;
		
		// Only the part after the final slash is tested, for example "My%20Book%20Vol%201.epub".
		String testString = Settings.passedUri.toString().substring(Settings.passedUri.toString().lastIndexOf("/")+1);
		
		int firstCount = testString.length();
		// The length difference is the number of percent signs. "a%20b%20c%20d" gives 3, which
		// stays undecoded; a fourth "%" makes it decode.
		int secondCount = testString.replaceAll("%", "").length();
		
		// more than three percent signs in the last path segment means it is URL-encoded
		if (firstCount - secondCount > 3) {
			Log.e(this, "isencoded");
		    isEncoded = true;
		}

		
		if(Settings.passedUri.toString().toLowerCase().startsWith("file://") && isEncoded){
			Settings.passedUri = Uri.parse(URLDecoder.decode(Settings.passedUri.toString()));
			Log.e(this, "exo decoded:" + Settings.passedUri);
		}
	}
	
	
	public void menuButtonPressed()  {
		
		// 80 density-independent pixels converted to pixels for this screen; at density 2.0 that
		// is 160.
		int slideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		
		SlideoutActivity.prepare(TabControllerActivity.this, R.id.inner_content, slideWidth);
		startActivity(new Intent(TabControllerActivity.this,
					MenuActivity.class));
		// Passing 0 and 0 turns off the default window transition when the menu activity opens.
		overridePendingTransition(0, 0);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(this, "onKeyDown:" + keyCode);
		// The menu key toggles the tablet tab bar and is consumed here. Every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		    // Handle the key
			showHideTabBar();
			
			
		    return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	

}
