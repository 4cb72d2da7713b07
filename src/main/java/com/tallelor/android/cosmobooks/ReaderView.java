/*
 * Wires the reader's view-options pop-up to the book held by the shared ReaderActivity. The
 * ReadingInfo, page provider and page view are fetched once in onCreate. Each handler changes them
 * and then refreshes the page view so the change is drawn. The switch icons are picked from the
 * provider's or ReadingInfo's state, which is read again after every toggle.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.tallelor.android.R;

import gr.alverix.android.reader.NativePageProvider;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReadingInfo;
import gr.alverix.android.reader.pagecurl.PageView;

/**
 * This is the reader's view options pop-up window.
 * It is showing brightness, zoom, night mode and PDF reflow options.
 *
 */
public class ReaderView extends Activity {

	/**
	 * Cached in onCreate so that every listener below works on the same reader objects.
	 */
	private ReadingInfo info;
	private NativePageProvider pageProvider;
	private PageView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_view);
		
		info = ReaderActivity.getInstance().getReadingInfo();
		pageProvider = ReaderActivity.getInstance().getPageProvider();
		pageView = ReaderActivity.getInstance().getPageView();

		ImageButton buttonViewClose = (ImageButton) findViewById(R.id.view_close_btn);
		View.OnClickListener buttonViewCloseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderView.this.finish();
			}
		};
		buttonViewClose.setOnClickListener(buttonViewCloseListener);
		

		SeekBar brightness = ((SeekBar) findViewById(R.id.brightness));
		// The slider runs from 0 to 255 and is inverted against the provider's brightness: a
		// brightness of 55 puts it at 200, and moving it to 100 sets the brightness to 155.
		brightness.setMax(0xff);
		brightness.setProgress(0xff-pageProvider.getBrightness());
		brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// setBrightness runs on every slider move, while forceBrighness runs only when the
				// finger is released.
				pageProvider.forceBrighness();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				pageProvider.setBrightness(0xff-progress);
			}
		});
		

		findViewById(R.id.zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handleZoom is given the factor from before the change. The step is 0.2 for a PDF
				// that is not in reflow mode and 1.0 otherwise, so a fixed-layout PDF at 1.0 goes
				// to 0.8.
				double oldfactor = info.getZoom();
				info.setZoom(info.getZoom()-(info.isPDF() && !info.isInPdfReflowMode()?0.2:1.0));
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				ReaderActivity.getInstance().showPageCount(info);
			}
		});

		findViewById(R.id.zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double oldfactor = info.getZoom();
				info.setZoom(info.getZoom()+(info.isPDF() && !info.isInPdfReflowMode()?0.2:1.0));
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				ReaderActivity.getInstance().showPageCount(info);
			}
		});

		findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets through the reader activity, redraws, and closes the options pop-up.
				ReaderActivity.getInstance().resetAction();
				pageView.refresh();
				finish();
			}
		});

		final Button night = ((Button)findViewById(R.id.night));
		// The icon starts out showing the provider's current night-mode state.
		if(pageProvider.nighMode()){
			night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
		}
		else{					
			night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
		}
		night.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inverts both the provider and the page view so that they stay in step; the icon
				// is then chosen from the provider's new state.
				pageProvider.inverse();
				pageView.inverse();
				ReaderActivity.getInstance().showPageCount(info);
				pageView.refresh();
				if(pageProvider.nighMode()){
					night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
				}
				else{					
					night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
				}
			}
		});

		// The PDF option rows and the reflow switch are only made visible and wired for PDFs.
		if(info.isPDF()){
			findViewById(R.id.pdf_options_0).setVisibility(View.VISIBLE);
			findViewById(R.id.pdf_options_3).setVisibility(View.VISIBLE);

			final Button reflow = (Button) findViewById(R.id.reflow);
			if(info.isInPdfReflowMode()){
				reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
			}
			else{					
				reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
			}
			reflow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turning reflow off re-enables movement before resetting. Turning it on
					// resets first and then disables movement. Both paths refresh the page view
					// and flip the icon.
					if(info.isInPdfReflowMode()){
						info.setPdfReflow(false);
						pageProvider.canMove(true);
						ReaderActivity.getInstance().resetAction();
						pageView.refresh();
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
					}
					else{
						info.setPdfReflow(true);	

						ReaderActivity.getInstance().resetAction();
						pageProvider.canMove(false);
						pageView.refresh();
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
					}
				}
			});
		}
	}
}
