/*
 * Writes tiny book files into a given folder for tests and returns their paths: an EPUB zip whose
 * container points at b/b.opf, which lists n chapters plus an NCX table of contents, and a PDF
 * holding one Pages object and n Page objects. Each call overwrites t.epub or t.pdf there.
 */
package gr.alverix.android.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Tiny books for tests: an EPUB of n chapters (NCX TOC, each links to the first) and an n-page PDF. */
public class TestBooks {
	/** Chapter i reads "Chapter i" then "Words of part i and a link." */
	public static String epub(File dir, int n) throws IOException {
		File f = new File(dir, "t.epub");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		String items = "", spine = "", nav = "";
		for (int i = 1; i <= n; i++) {
			items += "<item id='c" + i + "' href='c" + i + ".xhtml'/>";
			spine += "<itemref idref='c" + i + "'/>";
			nav += "<navPoint><navLabel><text>Chapter " + i + "</text></navLabel><content src='c" + i + ".xhtml'/></navPoint>";
			// Chapters sit under b/ because the manifest hrefs are relative to b/b.opf.
			put(z, "b/c" + i + ".xhtml", "<html><body><h1>Chapter " + i + "</h1><p>Words of part " + i + " and a <a href='c1.xhtml'>link</a>.</p></body></html>");
		}
		put(z, "META-INF/container.xml", "<container><rootfiles><rootfile full-path='b/b.opf'/></rootfiles></container>");
		put(z, "b/b.opf", "<package><metadata><dc:title>Tiny</dc:title></metadata><manifest>" + items
				+ "<item id='n' href='toc.ncx'/></manifest><spine toc='n'>" + spine + "</spine></package>");
		put(z, "b/toc.ncx", "<ncx><navMap>" + nav + "</navMap></ncx>");
		// Closing writes the zip's central directory; without it the file is not a readable
		// archive.
		z.close();
		return f.getPath();
	}

	public static String pdf(File dir, int n) throws IOException {
		String s = "%PDF-1.4\n1 0 obj << /Type /Pages >> endobj\n";
		// Object 1 is the Pages object, so pages are numbered from 2: for n = 3 they are objects
		// 2, 3 and 4.
		for (int i = 2; i <= n + 1; i++) {
			s += i + " 0 obj << /Type /Page /Parent 1 0 R >> endobj\n";
		}
		File f = new File(dir, "t.pdf");
		FileOutputStream o = new FileOutputStream(f);
		o.write((s + "%%EOF").getBytes());
		o.close();
		return f.getPath();
	}

	private static void put(ZipOutputStream z, String name, String s) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(s.getBytes("UTF-8"));
	}
}
