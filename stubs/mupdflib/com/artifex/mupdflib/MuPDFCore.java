// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * An open PDF; Apache PDFBox does the PDF work. One core is drawn from by several threads at
 * once and a PDDocument is not thread-safe, so every method that touches it is synchronized.
 */
public class MuPDFCore {
	private final String TAG = MuPDFCore.class.getSimpleName();
	private final String fileName;
	// Loaded once and kept open until onDestroy: the callers draw pages from it while they hold the core.
	private final PDDocument document;
	private final PDFRenderer renderer;

	/** Throws IOException when the file is missing or is no PDF; the callers' openFile catches it. */
	public MuPDFCore(Context context, String filename) throws IOException {
		fileName = filename;
		document = Loader.loadPDF(new File(filename));
		renderer = new PDFRenderer(document);
	}

	public synchronized int countPages() {
		return document.getNumberOfPages();
	}

	/** The page's media box in points. */
	public synchronized PointF getSinglePageSize(int page) {
		PDRectangle box = document.getPage(page).getMediaBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/** Closes the document and its file; the core is not drawn from after this. */
	public synchronized void onDestroy() {
		try {
			document.close();
		} catch (IOException e) {
			Log.e(TAG, fileName + " not closed: " + e);
		}
	}

	public String getFileName() {
		return fileName;
	}

	/** Fills bitmap (mutable, ARGB_8888, at least width x height) with the page stretched to width x height. */
	public synchronized void drawSinglePage(int page, Bitmap bitmap, int width, int height) {
		try {
			PDRectangle box = document.getPage(page).getCropBox();
			// Rendered at about the target size, so the stretch below loses little.
			float scale = Math.max(width / box.getWidth(), height / box.getHeight());
			BufferedImage rendered = renderer.renderImage(page, scale);

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(rendered, 0, 0, width, height, null);
			g.dispose();

			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (IOException e) {
			// The callers have no error path: the bitmap stays as it was, as for a page that fails to draw.
			Log.e(TAG, "page " + page + " of " + fileName + " not rendered: " + e);
		}
	}
}
