/*
 * Lets the user pick or receive a JPEG, prepares it for the native DCT-coefficient routines, and
 * reveals a hidden message as text, a voice clip or an image. LoadImageTask copies the picked
 * stream to a cache file, decodes a display bitmap kept near 1.2 megapixels, writes the JPEG bytes
 * to the private "in" file and asks NativeMethods how many coefficients are usable. startRevealing
 * needs a loaded image; RevealMessageTask shuffles coefficients by password, extracts bytes from
 * the "in" file and lets MessageProcessing decide whether they are audio, image or text. Shared
 * fields (image, configuration, revealedMessage, soundFile, player, playing) connect the tasks,
 * the buttons and the playback methods.
 */
package com.zalbevia.stegais;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RevealActivity extends Activity {

	/**
	 * Budget for width times height that LoadImageTask's scale loop and exact resize keep the
	 * display bitmap near.
	 */
	final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
	static final String CONFIGURATION = "revealConfiguration";
	/**
	 * Display bitmap of the loaded cover, rotated by its EXIF tag; null until a load succeeds, and
	 * startRevealing refuses to run while it is null.
	 */
	Bitmap image = null;
	/**
	 * Holds file names, password and coefficient count; built in onCreate and replaced by the
	 * saved copy in onRestoreInstanceState.
	 */
	private Configuration configuration = null;
	private MessageProcessing messageProcessing = null;
	private ImageView imageView = null;
	private TextView textView = null;
	private Button revealCopyButton = null;
	private Button revealSaveImageButton = null;
	private Button playButton = null;
	private Button stopButton = null;
	/**
	 * Bytes from the last reveal; null when MessageProcessing returns nothing, which both
	 * onPostExecute and saveImage check.
	 */
	private byte[] revealedMessage = null;
	private MediaPlayer player = null;
	private File soundFile = null;
	/**
	 * True only between a successful start in play and the next stop, so stop touches the player
	 * only while one is running.
	 */
	private boolean playing = false;
	static final String MESSAGE = "message";
	static final String IMAGE = "pictureTaken";
	/**
	 * Request codes: 1 for a gallery pick, 2 for an image shared in; LoadImageTask uses them to
	 * choose where the Uri sits in the Intent.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_SEND_IMAGE = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reveal);

		// The built-in title view's parent is cast to FrameLayout, so this depends on the window
		// using the default title bar layout.
		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout) title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titleTv = (TextView) titlebar.getChildAt(0);
		titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		Drawable drawable = getResources().getDrawable(R.drawable.background);
		// Alpha 30 out of 255 leaves the background about 12% opaque.
		drawable.setAlpha(30);
		getWindow().setBackgroundDrawable(drawable);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		// Pixels divided by density, e.g. 1080 px at density 3 gives 360; that number is then set
		// directly as the image view's width and height.
		float dpWidth = outMetrics.widthPixels / density;

		configuration = new Configuration();
		// Fixed names: "in" is the cover JPEG in private storage that the native calls read,
		// "cover" is a revealed JPEG saved for its EXIF data.
		configuration.setInFilename("in");
		configuration.setCoverFilename("cover");
		configuration.setSoundFilename("sound.aac");

		imageView = (ImageView) this.findViewById(R.id.revealImageView);
		imageView.getLayoutParams().width = (int) dpWidth;
		imageView.getLayoutParams().height = (int) dpWidth;
		textView = (TextView) this.findViewById(R.id.revealRevealedTextView);
		revealCopyButton = (Button) this.findViewById(R.id.revealCopyButton);
		// Result buttons stay hidden until a reveal yields the matching kind of message.
		revealCopyButton.setVisibility(View.INVISIBLE);
		revealSaveImageButton = (Button) this
				.findViewById(R.id.revealSaveImageButton);
		revealSaveImageButton.setVisibility(View.INVISIBLE);
		playButton = (Button) this.findViewById(R.id.revealPlayButton);
		stopButton = (Button) this.findViewById(R.id.revealStopButton);
		playButton.setVisibility(View.INVISIBLE);
		stopButton.setVisibility(View.INVISIBLE);

		// Get the intent that started this activity
		Intent receivedIntent = getIntent();
		String receivedAction = receivedIntent.getAction();
		String receivedType = receivedIntent.getType();

		// Only an ACTION_SEND with an image MIME type starts a load; the Intent itself goes to
		// LoadImageTask with RESULT_SEND_IMAGE, so it reads EXTRA_STREAM through the same path as
		// a gallery pick.
		if (receivedAction != null
				&& receivedAction.equals(Intent.ACTION_SEND)
				&& receivedType.startsWith("image/")) {
			Uri receivedUri = (Uri) receivedIntent
					.getParcelableExtra(Intent.EXTRA_STREAM);
			if (receivedUri != null) {
				LoadImageTask mLoadImageTask = new LoadImageTask();
				mLoadImageTask.execute(RESULT_SEND_IMAGE, Activity.RESULT_OK,
						receivedIntent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies a bitmap taken over from the previous instance in onRestoreInstanceState.
		if (image != null) {
			ImageView imageView = (ImageView) findViewById(R.id.revealImageView);
			imageView.setImageBitmap(image);
		}
	}

	public void chooseImage(View view) {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image arrives in onActivityResult with RESULT_LOAD_IMAGE; the old reveal's
		// text and buttons are cleared right away.
		startActivityForResult(i, RESULT_LOAD_IMAGE);

		TextView textView = (TextView) findViewById(R.id.revealRevealedTextView);
		// Alpha 0 removes the dark panel that is drawn behind shown messages.
		textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		textView.setText("");
		revealCopyButton.setVisibility(View.INVISIBLE);
		revealSaveImageButton.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
		stopButton.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	public void copyToClipboard(View view) {
		String revealedText = textView.getText().toString();
		// Before API 11 only the text ClipboardManager exists; from 11 on the clip is set as
		// ClipData, whose first argument is only its label.
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(revealedText);
			Toast.makeText(getApplicationContext(), "Copied to clipboard.",
					Toast.LENGTH_SHORT).show();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = android.content.ClipData.newPlainText(
					"Copied to clipboard", revealedText);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getApplicationContext(), "Copied to clipboard.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void startRevealing(View view) {
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.revealProtectionSwitch);

		// A reveal needs a loaded bitmap, since that is only set after the "in" file was written.
		if (image == null)
			showAlert("Error revealing message!", "There is no image selected.");
		else if (configuration.getInFilename() == null)
			showAlert("Error revealing message!", "Error loading image.");
		else {
			// Clearing the password lets RevealMessageTask fall back to its default unless the
			// password dialog sets one.
			configuration.setPassword(null);
			textView.setText("");
			revealCopyButton.setVisibility(View.INVISIBLE);
			revealSaveImageButton.setVisibility(View.INVISIBLE);
			playButton.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.INVISIBLE);

			// Toggle on asks for a password and starts the task from the dialog's Ok button; off
			// starts it at once.
			if (toggleButton.isChecked())
				showPasswordDialog();
			else {
				RevealMessageTask mRevealMessageTask = new RevealMessageTask();
				mRevealMessageTask.execute();
			}
		}
	}

	/**
	 * Extraction runs off the UI thread; its results pass through the fields messageProcessing and
	 * revealedMessage, which onPostExecute reads back on the UI thread.
	 */
	private class RevealMessageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog; each branch of onPostExecute dismisses it.
			dialog = ProgressDialog.show(RevealActivity.this,
					"Performing revealing...", "Please wait...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The shuffle always runs before extraction; an unprotected reveal uses the fixed
			// string "Stegais", which stays in configuration until startRevealing clears it again.
			if (configuration.getPassword() != null)
				configuration.shuffleArrayOfDCTs();
			else {
				configuration.setPassword("Stegais");
				configuration.shuffleArrayOfDCTs();
			}

			File dir = getFilesDir();
			String inFile = dir.getAbsolutePath() + "/"
					+ configuration.getInFilename();

			// Reads the private "in" file written by LoadImageTask, so the reveal works on the
			// last JPEG that loaded successfully.
			byte[] message = NativeMethods
					.revealFromDCTCoefficientsLinkedList(inFile);

			messageProcessing = new MessageProcessing(message);
			// A null result is reported in onPostExecute as an unsupported message.
			revealedMessage = messageProcessing.revealMessage();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
				if (revealedMessage != null) {
					// Voice message was revealed
					if (messageProcessing.getAudio()) {
						textView
								.setText("Voice message revealed! Tap Play button to play the message.");
						textView.setBackgroundColor(Color.argb(178, 0, 0, 0));

						// The clip goes to a "stegais" folder on external storage, replacing any
						// earlier sound.aac; play reads it back through soundFile.
						String path = Environment
								.getExternalStorageDirectory().toString()
								+ "/stegais";
						File directory = new File(path);
						if (!directory.exists()) {
							directory.mkdirs();
						}
						// Checking isDirectory after mkdirs catches both a failed creation and a
						// plain file already using that name.
						if (!directory.isDirectory()) {
							dialog.dismiss();
							textView.setText("Can't create directory!");
							textView
									.setBackgroundColor(Color.argb(178, 0, 0, 0));
							return;
						}
						// Write the byte array to a file
						soundFile = new File(path, "sound.aac");
						if (soundFile.exists())
							soundFile.delete();
						try (FileOutputStream fos = new FileOutputStream(
									soundFile)) {
							fos.write(revealedMessage);
							fos.flush();
							fos.close();
						} catch (Exception e1) {
							dialog.dismiss();
							textView.setText("The message wasn't revealed!\n"
									+ e1.getMessage());
							textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
							e1.printStackTrace();
							return;
						}

						playButton.setVisibility(View.VISIBLE);
						stopButton.setVisibility(View.VISIBLE);
						// Stop starts disabled; play enables it once playback begins.
						stopButton.setEnabled(false);
						dialog.dismiss();
						// Image was revealed
					} else if (messageProcessing.getImage()) {
						// Revealed bytes to bitmap
						Bitmap revealedBitmap = BitmapFactory
								.decodeByteArray(revealedMessage, 0,
										revealedMessage.length);
						
						// The save button appears before the JPEG check, so a non-JPEG image can
						// still be saved from revealedMessage even though it is not displayed.
						revealSaveImageButton
								.setVisibility(View.VISIBLE);
						
						// Its JPEG?
						ImageProcessing imageProcessing = new ImageProcessing(
								revealedMessage);
						boolean isJpg = imageProcessing.isJpeg();
						if (!isJpg) {
							dialog.dismiss();
							return;
						}

						// Save bytes to file. Saving it because we want
						// preserve its rotation info
						boolean saved = saveBytesToFile(
								revealedMessage,
								configuration.getCoverFilename());
						// The bytes go to the private "cover" file because ExifInterface here
						// reads orientation from a file path.
						if (!saved) {
							dialog.dismiss();
							return;
						}

						// Load file
						File coverFile = getFileStreamPath(configuration
								.getCoverFilename());
						String coverPath = coverFile.getAbsolutePath();

						// Determine the rotation
						ExifInterface ei;
						try {
							ei = new ExifInterface(coverPath);
						} catch (IOException e) {
							e.printStackTrace();
							dialog.dismiss();
							return;
						}
						// A missing orientation tag counts as normal, which maps to 0 degrees.
						int rotation = ei.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);

						// E.g. ORIENTATION_ROTATE_90 gives 90 degrees; any other tag value leaves
						// 0, and preRotate(0) changes nothing.
						int rotationInDegrees = 0;
						if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
							rotationInDegrees = 90;
						else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
							rotationInDegrees = 180;
						else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
							rotationInDegrees = 270;

						Matrix matrix = new Matrix();
						if (rotation != 0) {
							matrix.preRotate(rotationInDegrees);
						}

						// Copies the bitmap through the matrix, so width and height swap for 90
						// and 270; filtering smooths the result.
						Bitmap adjustedBitmap = Bitmap
								.createBitmap(revealedBitmap, 0, 0,
										revealedBitmap.getWidth(),
										revealedBitmap.getHeight(), matrix,
										true);

						imageView.setImageBitmap(adjustedBitmap);

						dialog.dismiss();
						
				}
				// Text message was revealed
				else {
					try {
						// The String constructor replaces malformed UTF-8 with replacement
						// characters instead of failing; only an unknown charset is caught.
						String messageToShow = new String(revealedMessage,
								"UTF-8");
						textView.setText(messageToShow);
						textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
						revealCopyButton.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} catch (UnsupportedEncodingException e) {
						dialog.dismiss();
						textView.setText("The message wasn't revealed!\n"
								+ e.getMessage());
						textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
						e.printStackTrace();
					}
				}
			} else {
				dialog.dismiss();
				textView.setText("The message wasn't revealed!\n"
						+ "The message is not supported!");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			}

			// Called for its return value only, which is discarded.
			isFinishing();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result, cancel included, goes to LoadImageTask; it returns -3 when the result is
		// not OK or data is null, shown as "Image not chosen or taken".
		LoadImageTask mLoadImageTask = new LoadImageTask();
		mLoadImageTask.execute(requestCode, resultCode, data);
	}

	/**
	 * Parameters are request code, result code and Intent in that order; the result is the usable
	 * coefficient count (positive on success), 0 on failure, or -3 when no image came back.
	 */
	private class LoadImageTask extends AsyncTask<Object, Void, Integer> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(RevealActivity.this,
					"Preparing image...", "Please wait...", true);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			int requestCode = (Integer) params[0];
			int resultCode = (Integer) params[1];
			Intent data = (Intent) params[2];

			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					Uri selectedImage = null;
					if (requestCode == RESULT_LOAD_IMAGE) {
						selectedImage = data.getData();
					} else if (requestCode == RESULT_SEND_IMAGE) {
						selectedImage = (Uri) data
								.getParcelableExtra(Intent.EXTRA_STREAM);
					}

					InputStream inputStream = getContentResolver().openInputStream(
							selectedImage);
					try {
						// Copy to temp file
						File myFile = new File(getCacheDir(), "cacheFile");
						OutputStream output = new FileOutputStream(myFile);
						try {
							try {
								byte[] buffer = new byte[4 * 1024];
								int read;

								while ((read = inputStream.read(buffer)) != -1) {
									output.write(buffer, 0, read);
								}

								output.flush();
							} finally {
								output.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							return 0;
						} finally {
							inputStream.close();
						}

						// Read file to buffer
						int fileLength = (int) myFile.length();
						byte[] imageBytes = new byte[fileLength];
						BufferedInputStream bis = new BufferedInputStream(
								new FileInputStream(myFile));
						bis.read(imageBytes, 0, imageBytes.length);
						bis.close();

						ContentResolver cr = getContentResolver();
						// Each decode consumes the stream, so it is reopened; this first pass only
						// reads outWidth and outHeight without allocating pixels.
						inputStream = cr.openInputStream(selectedImage);

						// Decode image size
						BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
						btmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null,
								btmapOptions);
						inputStream.close();

						// Find the correct scale value
						int scale = 1;
						// E.g. 4000x3000 = 12,000,000: scale 2 gives 3,000,000 and 3 gives about
						// 1,333,333, both above 1,200,000; 4 gives 750,000, so the loop stops at
						// 4.
						while ((btmapOptions.outWidth * btmapOptions.outHeight)
								* (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
							scale++;
						}

						// Resize the image if its too large
						inputStream = cr.openInputStream(selectedImage);
						Bitmap bitmap;
						if (scale > 1) {
							// Stepping back one gives the last factor whose area was still above
							// the budget (3 in the example), so the decode stays larger and the
							// exact resize below shrinks it.
							scale--;
							BitmapFactory.Options optionsResize = new BitmapFactory.Options();
							optionsResize.inSampleSize = scale;
							bitmap = BitmapFactory.decodeStream(inputStream,
									null, optionsResize);

							int actualHeight = bitmap.getHeight();
							int actualWidth = bitmap.getWidth();
							double imgRatio = (double) actualWidth
									/ actualHeight;

							// height = sqrt(budget / ratio) and width = height times ratio, so
							// their product is about the budget; e.g. 1333x1000 (ratio 1.333)
							// becomes about 1264x948.
							double height = Math.sqrt(IMAGE_MAX_SIZE / imgRatio);
							double width = (height / actualHeight) * actualWidth;

							Bitmap scaledImage = Bitmap.createScaledBitmap(
									bitmap, (int) width, (int) height, true);
							// Recycling frees the intermediate bitmap's pixels at once instead of
							// waiting for collection.
							bitmap.recycle();
							bitmap = scaledImage;

							System.gc();
						} else {
							// Images already within the budget are decoded at full size.
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						inputStream.close();

						// Save image to file if it's JPG
						ImageProcessing imageProcessing = new ImageProcessing(
								imageBytes);
						boolean isJpg = imageProcessing.isJpeg();
						// Only JPEG bytes are kept; a non-JPEG returns 0, shown as "Unspecified
						// problem", and image keeps its earlier value.
						if (isJpg) {
							// The original file bytes, not the scaled bitmap, go to the "in" file
							// for the native routines.
							boolean saved = saveBytesToFile(imageBytes,
									configuration.getInFilename());
							if (!saved)
								return 0;

							ExifInterface exif = new ExifInterface(
									myFile.getPath());
							int rotation = exif
									.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL);

							int rotationInDegrees = 0;
							if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
								rotationInDegrees = 90;
							else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
								rotationInDegrees = 180;
							else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
								rotationInDegrees = 270;

							Matrix matrix = new Matrix();
							if (rotation != 0) {
								matrix.preRotate(rotationInDegrees);
							}

							Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap,
									0, 0, bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);

							// Set on the worker thread; onPostExecute shows it on the UI thread
							// after the task ends.
							image = adjustedBitmap;

							File dir = getFilesDir();
							// The count is stored in configuration, so it survives recreation with
							// the saved state.
							int nrDCTs = NativeMethods
									.computeUsableDCTCoefficientsLinkedList(dir
											.getAbsolutePath()
											+ "/"
											+ configuration.getInFilename());
							configuration.setNumberOfDCTs(nrDCTs);

							return nrDCTs;
						} else {
							return 0;
						}
					} catch (Exception e) {
						// Any exception while reading, decoding or saving ends as 0.
						return 0;
					}
				} catch (Exception e) {
					return 0;
				}
			} else {
				return -3;
			}
		}

		@Override
		protected void onPostExecute(Integer nrDCTs) {
			// -1, -2 and values below -3 can come only from the native count, since doInBackground
			// itself returns just that count, 0 or -3.
			if (nrDCTs == -1) {
				dialog.dismiss();
				textView
						.setText("Error loading image!\nCannot access file.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (nrDCTs == -2) {
				dialog.dismiss();
				textView
						.setText("Error loading image!\nCannot create buffer.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (nrDCTs == -3) {
				dialog.dismiss();
				textView.setText("Error loading image!\n"
						+ "Image not chosen or taken.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (nrDCTs == 0 || nrDCTs < -3) {
				dialog.dismiss();
				textView
						.setText("Error loading image!\nUnspecified problem.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else {
				// The bitmap is shown only for a positive count.
				imageView.setImageBitmap(image);
				dialog.dismiss();
				isFinishing();
			}
		}
	}

	/**
	 * Writes to app-private storage with MODE_PRIVATE, removing any old file first; returns true
	 * only when the write finished. Called from LoadImageTask's worker thread and from
	 * RevealMessageTask.onPostExecute on the UI thread, where runOnUiThread runs the alert at
	 * once.
	 */
	private boolean saveBytesToFile(byte[] bytesToSave, String toFile) {
		boolean saved = false;

		File file = getFileStreamPath(toFile);
		if (file.exists())
			file.delete();

		try (FileOutputStream fos = openFileOutput(toFile, Context.MODE_PRIVATE)) {
			fos.write(bytesToSave);
			fos.close();

			saved = true;
		} catch (final Exception e1) {
			// LoadImageTask calls this from its worker thread, so the alert is built on the UI
			// thread
			runOnUiThread(new Runnable() {
				public void run() {
					showAlert("Error saving image to file!", e1.getMessage());
				}
			});
			e1.printStackTrace();
		}

		return saved;
	}

	@SuppressLint("SimpleDateFormat")
	public void saveImage(View view) {
		// revealedMessage is set by any successful reveal, not only by an image one.
		if (revealedMessage == null)
			showAlert("Error saving image!", "There is no image to save.");
		else {
			// Names look like date_time_image.jpg to the second, so two saves within one second
			// reuse one name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(Calendar.getInstance().getTime());
			
			String path = Environment
					.getExternalStorageDirectory().toString()
					+ "/stegais";
			File directory = new File(path);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			if (!directory.isDirectory()) {
				showAlert("Error saving image!",
						"Can't create directory!");
			} else {
				File file = new File(path, timeStamp + "_image.jpg");

				try (OutputStream fOut = new FileOutputStream(file)) {
					fOut.write(revealedMessage);
					fOut.flush();
					fOut.close();
					
					// Scanning adds the file to the media library so gallery apps list it.
					MediaScannerConnection.scanFile(this,
                            new String[] { file.toString() },
                            null,
                            null);

					Toast.makeText(getApplicationContext(),
							"Image saved to library!", Toast.LENGTH_SHORT)
							.show();

				} catch (FileNotFoundException e) {
					showAlert("Error saving image!",
							e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					showAlert("Error saving image!",
							e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Ok stores the typed text as the password before starting the task; even an empty entry is
	 * non-null, so the "Stegais" default is then not used. Cancel leaves the password null and
	 * starts nothing.
	 */
	private void showPasswordDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter password:");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						configuration.setPassword(input.getText()
								.toString());
						RevealMessageTask mRevealMessageTask = new RevealMessageTask();
						mRevealMessageTask.execute();
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						textView.setText("Revealing canceled!");
						textView
								.setBackgroundColor(Color.argb(178, 0, 0, 0));
					}
				});

		alert.show();
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);

		// A neutral button with a null listener just closes the dialog.
		alert.setNeutralButton("OK", null);
		alert.show();
	}

	/**
	 * The shown text and the Parcelable configuration are kept so a recreated activity shows the
	 * same state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (textView.getText() != null)
			savedInstanceState.putCharSequence(MESSAGE, textView.getText());
		if (configuration != null)
			savedInstanceState.putParcelable(CONFIGURATION, configuration);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * The bitmap is handed to the recreated activity here, as a megapixel bitmap is larger than
	 * the saved state may be.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return image;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The bitmap comes from onRetainNonConfigurationInstance, not from the Bundle; it is null
		// when there was no configuration change.
		image = (Bitmap) getLastNonConfigurationInstance();
		if (savedInstanceState.containsKey(MESSAGE)) {
			textView.setText(savedInstanceState.getCharSequence(MESSAGE));
			// The dark panel comes back only for non-empty text, matching how messages are shown.
			if (textView.getText().length() > 0)
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
		}
		if (savedInstanceState.containsKey(CONFIGURATION))
			configuration = savedInstanceState.getParcelable(CONFIGURATION);
	}

	public void play(View view) {
		playButton.setEnabled(false);
		stopButton.setEnabled(true);

		// A new player is created on each play; soundFile must already have been written by an
		// audio reveal.
		player = new MediaPlayer();
		try {
			player.setDataSource(soundFile.getPath());
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// getCurrentFocus may be null; stop never reads its view argument.
					stop(getCurrentFocus());
				}
			});
			player.prepare();

			player.start();
			textView.setText("Playing the message...");
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			// Set only after start succeeds, so a failed prepare leaves stop with nothing to
			// release.
			playing = true;
		} catch (Exception e) {
			player.release();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases a player that is still playing
		stop(null);
		super.onDestroy();
	}

	public void stop(View view) {
		// Buttons reset on every call, but the player is stopped and released only while playing,
		// so a later call from completion or onDestroy does nothing to a released player.
		playButton.setEnabled(true);
		stopButton.setEnabled(false);
		if (playing) {
			player.stop();
			player.release();
			playing = false;
			textView
					.setText("Voice message revealed! Tap Play button to play the message.");
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
		}
	}
}
