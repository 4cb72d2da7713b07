package com.tallelor.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallelor.android.R;
import com.tallelor.android.cosmobooks.CosmoGridActivity;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.MultiDownloadController;

import gr.alverix.android.reader.NativeCalls;
import gr.alverix.android.reader.ReaderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Library tab: the books (.epub, .pdf) in the Digital Editions folder as a grid and a list, in the
 * order of DocumentsOrganization.sortField. A tap opens the book in the reader.
 */
public class LibraryActivity extends CosmoGridActivity {
	private static LibraryActivity instance;
	private final List<Book> books = new ArrayList<Book>();

	/** A book file with its label and the thumbnail kept beside it, if any. */
	private static class Book {
		File file;
		String title;
		String author;
		Bitmap cover;
	}

	public static LibraryActivity getInstance() { return instance; }
	public String getLastDownloadThumb() { return null; }
	public void usedLastDownloadThumb() { }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void loadData() {
		books.clear();
		File[] all = new File(MultiDownloadController.getController().getRootDir()).listFiles();
		for (File f : all == null ? new File[0] : all) {
			String n = f.getName().toLowerCase();
			if (!n.endsWith(".epub") && !n.endsWith(".pdf")) {
				continue;
			}
			Book b = new Book();
			b.file = f;
			Properties kept = new Properties();
			try {
				Reader r = new InputStreamReader(new FileInputStream(f.getPath() + ".info"), "UTF-8");
				kept.load(r);
				r.close();
			} catch (IOException e) {
				// no title or author kept for it
			}
			b.title = label(kept, f, "title", "title", f.getName());
			b.author = label(kept, f, "author", "creator", "");
			for (File t : all) {
				if (b.cover == null && t.getName().startsWith(f.getName() + ".") && !t.getName().endsWith(".info")) {
					b.cover = BitmapFactory.decodeFile(t.getPath());
				}
			}
			books.add(b);
		}
		Collections.sort(books, new Comparator<Book>() {
			@Override
			public int compare(Book a, Book b) {
				switch (DocumentsOrganization.sortField) {
				case AUTHOR:
					return a.author.compareToIgnoreCase(b.author);
				case DATE:
					return Long.compare(a.file.lastModified(), b.file.lastModified());
				default:
					return a.title.compareToIgnoreCase(b.title);
				}
			}
		});
		homegridview.setAdapter(new BooksAdapter(R.layout.cosmo_home_grid_tile, R.id.book_cover));
		homelistview.setAdapter(new BooksAdapter(R.layout.cosmo_home_list_view_row, R.id.book_cover_list));
	}

	/** The title or author kept beside the book, else the engine's, else otherwise. */
	private String label(Properties kept, File f, String key, String metaKey, String otherwise) {
		String s = kept.getProperty(key);
		s = s != null ? s : NativeCalls.getNativeCalls().getMeta(f.getPath(), metaKey);
		return s != null ? s : otherwise;
	}

	@Override
	public void openItemAtPositon(int position) {
		startActivity(new Intent(this, ReaderActivity.class).putExtra("filename", books.get(position).file.getPath()));
	}

	/** Tiles or rows over the books; a tap on one opens it. */
	private class BooksAdapter extends BaseAdapter {
		private final int layout;
		private final int cover;

		BooksAdapter(int layout, int cover) {
			this.layout = layout;
			this.cover = cover;
		}

		public int getCount() {
			return books.size();
		}

		public Object getItem(int position) {
			return books.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflater().inflate(layout, parent, false);
			}
			Book b = books.get(position);
			((TextView) v.findViewById(R.id.book_title)).setText(b.title);
			((TextView) v.findViewById(R.id.book_author)).setText(b.author);
			ImageButton c = (ImageButton) v.findViewById(cover);
			if (b.cover != null) {
				c.setImageBitmap(b.cover);
			} else {
				c.setImageResource(b.file.getName().toLowerCase().endsWith(".pdf") ? R.drawable.no_cover_image_pdf : R.drawable.no_cover_image_epub);
			}
			// The cover button takes its own taps; the rest of the item goes through the base's item click.
			View.OnClickListener open = new View.OnClickListener() {
				public void onClick(View view) {
					openItemAtPositon(position);
				}
			};
			c.setOnClickListener(open);
			// ImageButton makes itself focusable, and a focusable child keeps the item's clicks from the list.
			c.setFocusable(false);
			return v;
		}
	}
}
