/*
 * Analyses a JPEG that the user picks from the gallery or that another app shares with this
 * screen, and shows how many DCT coefficients it has, how many are usable and how many message
 * bytes they can carry. Both entry points, the ACTION_SEND intent in onCreate and the gallery
 * result in onActivityResult, hand a request code, a result code and the intent to a new
 * AnalyseImageTask. The task shows a progress dialog, copies the image into a cache file in the
 * background and rejects non-JPEG data. It then asks NativeMethods for the counts by file path and
 * writes the resulting text into textView on the UI thread.
 */
package com.zalbevia.stegais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image analysis: how many DCT coefficients a JPEG has, how many are usable and how many bytes of
 * message they hold.
 */
public class InfoActivity extends Activity {

	/**
	 * The request code tells doInBackground where to find the Uri: in the result intent's data for
	 * a gallery pick, or in EXTRA_STREAM for a shared image; RESULT_SEND_IMAGE is only passed to
	 * the task, never to startActivityForResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_SEND_IMAGE = 2;
	private TextView textView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// The title bar's parent is cast to FrameLayout and its first child to TextView, so the
		// window must have a default title bar with that structure.
		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout) title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titleTv = (TextView) titlebar.getChildAt(0);
		titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		Drawable drawable = getResources().getDrawable(R.drawable.background);
		// An alpha of 30 out of 255 makes the background image faint behind the text.
		drawable.setAlpha(30);
		getWindow().setBackgroundDrawable(drawable);

		textView = (TextView) findViewById(R.id.infoInfoTextView);

		Intent receivedIntent = getIntent();
		String receivedAction = receivedIntent.getAction();
		String receivedType = receivedIntent.getType();

		if (receivedAction != null
				&& receivedAction.equals(Intent.ACTION_SEND)
				&& receivedType.startsWith("image/")) {
			Uri receivedUri = (Uri) receivedIntent
					.getParcelableExtra(Intent.EXTRA_STREAM);
			if (receivedUri != null) {
				AnalyseImageTask mAnalyseImageTask = new AnalyseImageTask();
				// The received intent itself is passed so that doInBackground reads EXTRA_STREAM
				// from it again.
				mAnalyseImageTask.execute(RESULT_SEND_IMAGE, Activity.RESULT_OK,
						receivedIntent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_info, menu);
		return true;
	}

	public void chooseImage(View view) {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
		// Clears the previous result so that an old analysis is not shown while the picker is
		// open.
		textView.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The task runs for every result, including a cancelled pick; doInBackground turns a
		// non-OK result or a null intent into an error message.
		AnalyseImageTask mAnalyseImageTask = new AnalyseImageTask();
		mAnalyseImageTask.execute(requestCode, resultCode, data);
	}

	/**
	 * Copies the chosen image and counts its coefficients; the result is the text to show.
	 */
	private class AnalyseImageTask extends AsyncTask<Object, Void, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(InfoActivity.this,
					"Analysing image...", "Please wait...", true);
		}

		@Override
		protected String doInBackground(Object... params) {
			int requestCode = (Integer) params[0];
			int resultCode = (Integer) params[1];
			Intent data = (Intent) params[2];

			if (resultCode != Activity.RESULT_OK || data == null) {
				return "Error loading image!\nImage not chosen or taken.";
			}
			try {
				Uri selectedImage = null;
				if (requestCode == RESULT_LOAD_IMAGE) {
					selectedImage = data.getData();
				} else if (requestCode == RESULT_SEND_IMAGE) {
					selectedImage = (Uri) data
							.getParcelableExtra(Intent.EXTRA_STREAM);
				}

				// The native methods take a file path, so the content Uri is copied to a fixed
				// cache file that each analysis overwrites.
				File myFile = new File(getCacheDir(), "cacheFile");
				InputStream inputStream = getContentResolver().openInputStream(
						selectedImage);
				OutputStream output = new FileOutputStream(myFile);
				try {
					byte[] buffer = new byte[4 * 1024];
					int read;
					while ((read = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
					output.flush();
				} finally {
					output.close();
					inputStream.close();
				}

				byte[] imageBytes = new byte[(int) myFile.length()];
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(myFile));
				bis.read(imageBytes, 0, imageBytes.length);
				bis.close();

				if (!new ImageProcessing(imageBytes).isJpeg()) {
					return "The chosen image is not a JPEG image.\nOnly JPEG images can hide a message.";
				}

				int dcts = NativeMethods.computeNumberOfDCTS(myFile.getAbsolutePath());
				int usable = NativeMethods.computeUsableDCTCoefficients(myFile.getAbsolutePath());
				// The native counters return -1 for data they cannot parse, so a non-positive
				// total or a negative usable count is reported as unreadable.
				if (dcts <= 0 || usable < 0) {
					return "Error loading image!\nThe image can't be read.";
				}
				// One byte per eight usable coefficients, less the 5-byte header.
				int capacity = Math.max(usable / 8 - 5, 0);
				// For usable = 1000 the capacity is 1000 / 8 - 5 = 120 bytes; for usable = 30 it
				// is 3 - 5 = -2, which Math.max clamps to 0.
				return "Number of DCT coefficients: " + dcts
						+ "\nUsable DCT coefficients: " + usable
						+ "\nThe image can hide up to " + capacity + " bytes.";
			} catch (Exception e) {
				return "Error loading image!\nThe image can't be read.";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the text is set, whichever message doInBackground
			// returned.
			dialog.dismiss();
			textView.setText(result);
		}
	}

}
