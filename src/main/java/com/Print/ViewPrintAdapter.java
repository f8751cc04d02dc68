/*
 * Turns one view into a single-page PDF for the Android print framework. onLayout stores the
 * chosen print attributes and reports a one-page document. onWrite, which follows a layout, builds
 * the page from those stored attributes, draws the view onto it and writes the PDF to the given
 * descriptor. Both steps check the cancellation signal first and report through their callbacks.
 */
package com.Print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints a view as a one-page PDF document, the view drawn scaled to fit the page's content.
 */
public class ViewPrintAdapter extends PrintDocumentAdapter {

	private Context context;
	private View view;
	private PrintAttributes attributes;

	public ViewPrintAdapter(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		// Each write makes its document with the page size and margins chosen here.
		attributes = newAttributes;
		PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.setPageCount(1)
				.build();
		// Reports a change whenever the attributes differ; on a first layout oldAttributes can be
		// null, equals(null) is false, and so it counts as changed.
		callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal, WriteResultCallback callback) {
		if (cancellationSignal.isCanceled()) {
			callback.onWriteCancelled();
			return;
		}
		PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
		PdfDocument.Page page = document.startPage(0);
		Canvas canvas = page.getCanvas();
		Rect content = page.getInfo().getContentRect();
		// Scaled to fit; a view not laid out yet (no size) is drawn unscaled.
		float scale = 1;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			// The smaller ratio makes the whole view fit: a content area of 595 x 841 and a view
			// of 1000 x 500 give min(0.595, 1.682) = 0.595, bound by width.
			scale = Math.min((float) content.width() / view.getWidth(),
					(float) content.height() / view.getHeight());
		}
		// The translation and scale are saved and restored around the view's drawing only.
		canvas.save();
		canvas.translate(content.left, content.top);
		canvas.scale(scale, scale);
		view.draw(canvas);
		canvas.restore();
		document.finishPage(page);
		try {
			document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
		} catch (IOException e) {
			callback.onWriteFailed(e.toString());
			return;
		} finally {
			// The document is closed on both paths; on failure this runs after onWriteFailed.
			document.close();
		}
		// Reports every page as written, whatever range was asked for, since the document has only
		// one page.
		callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
	}
}
