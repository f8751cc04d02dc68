/*
 * Shows an element's analysis result. onCreate reads a head code fragment, line data and a file
 * name from the launching intent's extras. It wraps them in a page with moment and shear force
 * canvases, adds shared styling and a tab script from htmlString, and loads the page into a
 * WebView. Every finish, the back button included, returns RESULT_OK with two fixed text extras to
 * the caller. ReadResult is a static helper that reads a text file into one string, and the image
 * getter draws 200-pixel placeholder bitmaps.
 */
package com.velrotia.frame2d;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import html.htmlString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LForceView extends Activity {

	class BackButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
		}
	}

	// Draws a placeholder bitmap; only the "test" source gets a picture.
	class PlaceholderImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {

			// A new ARGB_8888 bitmap starts fully transparent, so any source other than "test"
			// yields a blank 200 by 200 image.
			Bitmap bitmap = Bitmap.createBitmap(200, 200,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			Path path = new Path();
			Canvas canvas = new Canvas(bitmap);

			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFAAAAAA);
			path.moveTo(10, 0);				path.cubicTo(10, 150, 100, 50, 190, 180);

			if (source.equals("test")) {

				canvas.drawColor(0xFF0000FF);
				canvas.drawLine(50, 50, 50, 150, paint);
				canvas.drawLine(150, 50, 150, 150, paint);
				canvas.drawLine(50, 50, 150, 50, paint);
				canvas.drawLine(50, 150, 150, 150, paint);

				paint.setTextSize(30);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(source, 100, 100, paint);

				// Stroke style is set only after the text is drawn, so the label stays filled
				// while the curve from (10,0) to (190,180) is drawn as an outline rather than as a
				// filled shape.
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}

			BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmap);
			bitmapdrawable.setBounds(0, 0, bitmap.getWidth(), bitmap
					.getHeight());
			bitmapdrawable.setBounds(0, 0, bitmapdrawable.getIntrinsicWidth(),
					bitmapdrawable.getIntrinsicHeight());
			return bitmapdrawable;
		}
	}

	private TextView head, foot;

	private Html.ImageGetter imgGetter = new PlaceholderImageGetter();

	public WebView result;

	/**
	 * Appends a newline after every line, so a file with lines "a" and "b" gives "a\nb\n". An
	 * IOException is ignored and the text read before it is returned, or an empty string if the
	 * file could not be opened.
	 */
	static String ReadResult(String directory, String fileName) {
		BufferedReader bufferedreader = null;
		String content = "";

		try {
			bufferedreader = new BufferedReader(new FileReader(directory + File.separator + fileName));
			String line;
			while ((line = bufferedreader.readLine()) != null) {
				content += line + "\n";
			}
			}
		catch (IOException ex) {
		} finally {
			// The reader is still null when opening the file failed, so only a reader that was
			// actually opened gets closed.
			if (bufferedreader != null)
				try {
					bufferedreader.close();
				} catch (IOException ioexception) {
				}
		}

		return content;
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("returnKey1", "Result sheet is successfully restored.");
		intent.putExtra("returnKey2", "More returned value from ResultAndCalc. ");
		// Every finish, including the back button, reports success with both extras attached.
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(bundle);

		setContentView(R.xml.force_diagram);
		result = (WebView) findViewById(R.id.lineforce);
		head = (TextView) findViewById(R.id.header);
		foot = (TextView) findViewById(R.id.footer);
		Bundle extras = getIntent().getExtras();

		// Without extras the layout is shown with no page loaded, and the back button gets no
		// listener.
		if (extras != null) {
			Button button = (Button) findViewById(R.id.back);
			button.setOnClickListener(new BackButtonListener());

			String code = extras.getString("CODE");
			String data = extras.getString("DATA");
			String fileName = extras.getString("FNAME");

			foot.setText(fileName);
			head.setText("Element Diagram");

			// The page is built only when CODE is present. DATA is inserted unescaped into the
			// Line Data block, and a null DATA would appear there as the text null.
			if (code != null) {
	                        String body = "<html><head><style>html{font-family:Verdana;}</style>"
	                                + "<title>Structural Analysis Result</title>"
	                                + htmlString.styleHtml() + "\n" + code
	                                + "</head>\n<body onLoad=\"init()\">\n"
	                                + "<div align=\"center\"><h3>Line Data</h3>" + data + "</div>\n"
	                                + "<div align=\"center\">" + "<h3>Moment Diagram</h3>"
	                                + "<canvas id=\"canvas1\" height=\"400\" width=\"650\">" + "</canvas>"
	                                + "</div>" + "<div align=\"center\">" + "<h3>Shear Force Diagram</h3>"
	                                + "<canvas id=\"canvas2\" height=\"400\" width=\"650\">" + "</canvas>"
	                                + "</div>";

				// the final string of html code of the file
				String html = body + "\n" + htmlString.tabScript() + "\n</body></html>";

				// The body's onLoad handler calls init(), which can run only when JavaScript is
				// enabled before the page is loaded.
				result.getSettings().setJavaScriptEnabled(true);
				result.loadDataWithBaseURL(null, html, "text/html", "iso-8859-1", null);
			}
		}
	}
}
