/*
 * Lets the user pick or photograph a carrier image and a second picture, then hides the picture's
 * bytes, wrapped by MessageProcessing, inside the carrier through native code and offers the
 * result for saving or sharing. Each picker or camera result reaches onActivityResult, which
 * starts LoadImageTask or LoadCoverTask by request code; each task writes its input to a private
 * file named in the shared Configuration and keeps a downscaled Bitmap for display. LoadImageTask
 * also stores the carrier's usable coefficient count in the Configuration, and HideMessageTask
 * later shrinks the picture until its bytes fit that count. HideMessageTask records its status in
 * success, and only a status of 1 lets saveImage or sendEmail copy the result out. Bitmaps outlive
 * recreation as the retained non-configuration instance, while URIs, texts, flags and the
 * Configuration go through the saved-instance bundle.
 */
package com.zalbevia.stegais;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Hiding activity for a picture: the picture (the cover) is scaled down until it fits the chosen/taken
 * image and hidden in it
 */
public class HideImageActivity extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult sends the two cover codes to
	 * LoadCoverTask and every other code to LoadImageTask.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_LOAD_COVER = 3;
	/**
	 * With the camera codes the load tasks read the photo from the stored captured URI instead of
	 * the returned Intent, because the camera wrote to the file given as EXTRA_OUTPUT and its
	 * result Intent may be null.
	 */
	private static final int RESULT_CAMERA_REQUEST = 1888;
	private static final int RESULT_COVER_CAMERA_REQUEST = 1889;
	/**
	 * Pixel budget of the carrier as displayed: LoadImageTask resizes a larger decode to about
	 * this many pixels, while a JPEG carrier is still stored with its original bytes.
	 */
	final int IMAGE_MAX_SIZE = 1200000;
	// Pixel budget of the shown cover
	final int COVER_MAX_SIZE = 300000;

	private ImageView imageView = null;
	private ImageView coverView = null;
	private TextView textView = null;
	private Button hideSendEmailButton = null;
	private Button hideSaveToLibraryButton = null;
	/**
	 * File URIs handed to the camera; saved in the bundle so that LoadImageTask and LoadCoverTask
	 * can still find the photo after the activity is recreated.
	 */
	private Uri capturedImageUri = null;
	private Uri capturedCoverUri = null;
	/**
	 * Payload built by MessageProcessing on the hiding task's worker thread and passed to the
	 * native embedder.
	 */
	byte[] preparedMessage = null;
	/**
	 * Display bitmaps of the carrier and of the picture; startHiding refuses to run while either
	 * is null.
	 */
	Bitmap image = null;
	Bitmap cover = null;
	/**
	 * Status of the last hiding run: reset to 0 at its start and left 0 on a read error, -1 when
	 * the picture can't be made small enough, otherwise the native embedder's result; saveImage
	 * and sendEmail act only on 1.
	 */
	int success = 0;
	/**
	 * Shared by every task: file names, the carrier's coefficient count and the password.
	 */
	private Configuration configuration = null;
	/**
	 * True once a hiding run reported 1; saved as buttonShown so the save and share buttons
	 * reappear after recreation.
	 */
	private boolean hidden = false;

	final static String MESSAGE = "displayText";
	final static String URI = "imageUri";
	final static String COVER_URI = "coverUri";
	final static String CONFIGURATION = "hideImageConfiguration";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_image);
		//Set the style used for title
		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout) title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titleTv = (TextView) titlebar.getChildAt(0);
		titleTv.setGravity(Gravity.CENTER);

		// Set background
		Drawable drawable = getResources().getDrawable(R.drawable.background);
		drawable.setAlpha(30);
		getWindow().setBackgroundDrawable(drawable);

		// Get buttons and hide them
		hideSendEmailButton = (Button) findViewById(R.id.hideImageSendEmailButton);
		hideSaveToLibraryButton = (Button) findViewById(R.id.hideImageSaveToLibraryButton);
		hideSendEmailButton.setVisibility(View.INVISIBLE);
		hideSaveToLibraryButton.setVisibility(View.INVISIBLE);

		// Private file names used by the tasks: in holds the carrier, image.jpg receives the
		// result, cover holds the picture to hide and scaledCover its shrunken copies.
		configuration = new Configuration();
		configuration.setInFilename("in");
		configuration.setOutFilename("image.jpg");
		configuration.setCoverFilename("cover");
		configuration.setScaledCoverFilename("scaledCover");
		coverView = (ImageView) findViewById(R.id.hideImageCoverView);

		// Get the screen size
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		// The screen width in pixels divided by density gives the width in dp.
		float dp = outMetrics.widthPixels/density;

		// Update image view to be quadratic
		imageView = (ImageView) findViewById(R.id.hideImageImageView);
		// The dp figure is assigned as a pixel size, so on a 1080-pixel-wide screen at density 3
		// the view becomes 360 by 360 pixels.
		imageView.getLayoutParams().width = (int)dp;
		imageView.getLayoutParams().height = (int)dp;

		// Update textView to have same proportions as image view
		textView = (TextView) findViewById(R.id.hideImageHidetextTextView);
		// The text view gets the same square size so its messages can sit over the image area.
		textView.getLayoutParams().width = (int)dp;
		textView.getLayoutParams().height = (int)dp;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_hide_image, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If there was a picture loaded/taken show it
		if (image != null) {
			imageView.setImageBitmap(image);
		}
		if (cover != null) {
			coverView.setImageBitmap(cover);
		}
	}

	/**
	 * This method launches the intent to choose image from gallery
	 */
	public void chooseImage(View view) {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, RESULT_LOAD_IMAGE);
		// The result display is reset as soon as the picker is launched, so an old success message
		// and the save and share buttons disappear while a new carrier is chosen.
		clearResult();
	}

	/**
	 * This method launches the intent to take photo
	 */
	public void takePhoto(View view) {
		// A null return from startCamera leaves capturedImageUri null, and the camera is then not
		// started.
		capturedImageUri = startCamera("temp", RESULT_CAMERA_REQUEST);
	}

	/**
	 * This method launches the intent to choose the picture to hide from gallery
	 */
	public void chooseCoverImage(View view) {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, RESULT_LOAD_COVER);
		clearResult();
	}

	/**
	 * This method launches the intent to take the picture to hide
	 */
	public void takeCoverPhoto(View view) {
		capturedCoverUri = startCamera("tempCover", RESULT_COVER_CAMERA_REQUEST);
	}

	// Starts the camera writing to the named file and gives its URI
	private Uri startCamera(String name, int requestCode) {
		// Prepares an empty file in a stegais folder on external storage, replacing any earlier
		// file of that name, and passes its file URI to the camera as the output target; on a
		// folder or file error it alerts and returns null without starting the camera.
		String directoryPath = Environment.getExternalStorageDirectory()
				.toString() + "/stegais";

		File directory = new File(directoryPath);
		if (!directory.exists()) {
			// mkdirs can fail without an exception, so the isDirectory check below decides whether
			// to go on.
			directory.mkdirs();
		}
		if (!directory.isDirectory()) {
			showAlert("Error hiding message!", "Can't create directory!");
			return null;
		} else {
			File photo = new File(directoryPath, name);
			if (photo.exists()) {
				photo.delete();
			}
			try {
				photo.createNewFile();
			} catch (IOException e) {
				showAlert("Error taking photo!", e.getMessage());
				e.printStackTrace();
				return null;
			}
			Uri photoUri = Uri.fromFile(photo);

			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent, requestCode);
			// The result is cleared only after the camera is launched, the same order as in the
			// pickers.
			clearResult();
			return photoUri;
		}
	}

	// Clear the message, hide done buttons, clear background
	private void clearResult() {
		// Alpha 0 makes the text panel fully transparent; the dimmed panel behind messages uses
		// 178 of 255.
		textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		textView.setText("");
		hideSendEmailButton.setVisibility(View.INVISIBLE);
		hideSaveToLibraryButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cover codes go to LoadCoverTask; every other result, including a cancelled pick or
		// photo, goes to LoadImageTask, which reports -3 for it.
		if (requestCode == RESULT_LOAD_COVER || requestCode == RESULT_COVER_CAMERA_REQUEST) {
			LoadCoverTask mLoadCoverTask = new LoadCoverTask();
			mLoadCoverTask.execute(requestCode, resultCode, data);
		} else {
			LoadImageTask mLoadImageTask = new LoadImageTask();
			mLoadImageTask.execute(requestCode, resultCode, data);
		}
	}

	// Stores the named image as a quality-100 JPEG of the bitmap, or as the given bytes
	private boolean saveToFile(String filename, Bitmap bitmapToSave, byte[] bytesToSave) {
		// Runs on the load tasks' worker threads. Any old file is deleted first, then either the
		// bitmap is written as a quality-100 JPEG or the raw bytes are written; true is returned
		// only if writing finished without an exception. If both arguments are null the write
		// throws and false is returned.
		boolean status = false;
		File fileImage = this.getFileStreamPath(filename);
		if(fileImage.exists()) {
			fileImage.delete();
		}
		try (FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE)) {
			if (bitmapToSave != null) {
				bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} else {
				fos.write(bytesToSave);
			}
			fos.close();
			status = true;
		} catch (final Exception e) {
			// Called from the loading tasks' worker thread, so the alert is built on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					showAlert("Error saving image to file!", e.getMessage());
				}
			});
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * This method passes parameters to hiding routine and calls it
	 */
	public void startHiding(View view) {
		// The protection switch decides below whether a password is asked for before hiding
		// starts.
		ToggleButton toggleButton = (ToggleButton)findViewById(R.id.hideImageProtectionSwitch);
		if(image == null) {
			showAlert("Error hiding message!", "There is no image selected.");
		} else if (cover == null) {
			showAlert("Error hiding message!", "There is no picture to hide selected.");
		} else {
			// Clears the password of a previous run; HideMessageTask fills in its fixed seed when
			// none is set.
			configuration.setPassword(null);
			textView.setText("");
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			hideSaveToLibraryButton.setVisibility(View.INVISIBLE);
			hideSendEmailButton.setVisibility(View.INVISIBLE);
			hidden = false;
			// Delete out file if exists
			File fileImage = this.getFileStreamPath(configuration.getOutFilename());
			if(fileImage.exists()) {
				fileImage.delete();
			}

			// With protection on, the task starts only from the dialog's Ok button; Cancel leaves
			// it unstarted.
			if(toggleButton.isChecked()) {
				showPasswordDialog();
			} else {
				HideMessageTask mHideMessageTask = new HideMessageTask();
				mHideMessageTask.execute();
			}
		}
	}

	// Reads the whole file
	private byte[] readFile(File file) throws IOException {
		// Loads the whole file into memory through 1024-byte reads, for the hiding task and for
		// copying the result out.
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int bytesRead;
		while ((bytesRead = is.read(b)) != -1) {
			bos.write(b, 0, bytesRead);
		}
		is.close();
		return bos.toByteArray();
	}

	/**
	 * This method is used to store image generated by hiding process to gallery
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveImage(View view) {
		// A run that did not report 1 has no usable result file, so nothing is copied.
		if(success != 1) {
			showAlert("Error hiding message!", "The message wasn't hidden!");
		} else {
			// The copy's name is the current date and time followed by _image.jpg, so each save
			// makes a new file in the stegais folder.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar
					.getInstance().getTime());
			String directoryPath = Environment.getExternalStorageDirectory()
					.toString() + "/stegais";

			File directory = new File(directoryPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			if (!directory.isDirectory()) {
				showAlert("Error hiding message!", "Can't create directory!");
			} else {
				File photo = new File(directoryPath, timeStamp + "_image" + ".jpg");
				try (OutputStream fOut = new FileOutputStream(photo)) {
					// Copies the private result file byte for byte; the private file stays in
					// place.
					fOut.write(readFile(getFileStreamPath(configuration.getOutFilename())));
					fOut.flush();
					fOut.close();

					// Asks the media scanner to index the copy so it appears in the gallery.
					MediaScannerConnection.scanFile(this,
							new String[] { photo.toString() }, null, null);

					Toast.makeText(getApplicationContext(), "Image saved to library!", Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					showAlert("Error hiding message!", e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					showAlert("Error hiding message!", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method is starting readymade intent for sending email
	 */
	public void sendEmail(View view) {
		if(success != 1) {
			showAlert("Error hiding message!", "The message wasn't hidden!");
		} else {
			String directoryPath = Environment.getExternalStorageDirectory()
					.toString() + "/stegais";

			File directory = new File(directoryPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			if (!directory.isDirectory()) {
				showAlert("Error hiding message!", "Can't create directory!");
			} else {
				// A fixed name is used, so each share overwrites the copy from the previous share.
				File photo = new File(directoryPath, "image.jpg");
				try (OutputStream fOut = new FileOutputStream(photo)) {
					fOut.write(readFile(getFileStreamPath(configuration.getOutFilename())));
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					showAlert("Error sending email!", e.getMessage());
					e.printStackTrace();
					return;
				}

				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("image/jpeg");
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + photo.getPath()));
				startActivity(sharingIntent);
			}
		}
	}

	/**
	 * Shrinks the stored picture until it fits the carrier, wraps it as the payload, sets the
	 * password and runs the native embedder; every outcome is left in success for onPostExecute
	 * and the save and share actions.
	 */
	private class HideMessageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HideImageActivity.this, "Performing hiding...",
					"Please wait...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset first, so an early return leaves the generic failure instead of the status of
			// the previous run.
			success = 0;
			try {
				// Halve the picture until it fits one byte per eight usable coefficients with
				// the 5-byte header, or until it shrinks no more
				File scaledFile = getFileStreamPath(configuration.getScaledCoverFilename());
				// Shrunken copies alternate between scaledCover in the files folder, the native
				// scaler's target, and a file of the same name in the cache folder, which becomes
				// the next round's source, so each round shrinks the previous result rather than
				// the original.
				File previousFile = new File(getCacheDir(), configuration.getScaledCoverFilename());
				File source = getFileStreamPath(configuration.getCoverFilename());
				byte[] coverBytes = readFile(source);
				// With 400,000 usable coefficients the capacity is 50,000 bytes; a 120,000-byte
				// picture needs 120,005 and is shrunk, and if the copy comes out at 45,000 bytes
				// then 45,005 fits and the loop ends.
				while (coverBytes.length + 5 > configuration.getNumberOfDCTs() / 8) {
					// Stops with -1 when the native scaler reports anything but 1 or the copy is
					// not smaller than the bytes it came from, which also keeps the loop from
					// running forever.
					if (NativeMethods.scaleDownImage(source.getAbsolutePath(), scaledFile.getAbsolutePath()) != 1
							|| scaledFile.length() >= coverBytes.length) {
						success = -1;
						return null;
					}
					coverBytes = readFile(scaledFile);
					scaledFile.renameTo(previousFile);
					source = previousFile;
				}

				// The picture bytes are marked as an image before MessageProcessing turns them
				// into the payload.
				MessageProcessing mp = new MessageProcessing(coverBytes);
				mp.setImage(true);
				preparedMessage = mp.prepareMessage();
			} catch (IOException e) {
				return null;
			}

			// If there is no password use arbitrary seed
			if (configuration.getPassword() == null) {
				configuration.setPassword("Stegais");
			}
			// Runs only after a password is in place, which holds on both the protected and the
			// unprotected path.
			configuration.shuffleArrayOfDCTs();

			File path = getFilesDir();
			String inFile = path.getAbsolutePath() + "/" + configuration.getInFilename();
			String outFile = path.getAbsolutePath() + "/" + configuration.getOutFilename();
			// The native embedder reads the carrier from the in file and writes the result to the
			// out file; its return value becomes success.
			success = NativeMethods.hideToDCTCoefficientsLinkedList(inFile,
					outFile, preparedMessage);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only 1 shows the save and share buttons; -1 names the size problem, and every other
			// value gets the generic message.
			if (success == 1) {
				textView.setText("The message was hidden! Choose the next action by tapping the action button in the bottom of the page.");
				hideSaveToLibraryButton.setVisibility(View.VISIBLE);
				hideSendEmailButton.setVisibility(View.VISIBLE);
				hidden = true;
			} else if (success == -1) {
				textView.setText("The picture can't be made small enough to hide it in the chosen image. Select bigger image.");
			} else {
				textView.setText("The message wasn't hidden!");
			}
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			dialog.dismiss();
		}
	}

	/**
	 *  An Async Task to show modal dialog with a progress indicator and load image in the background
	 */
	private class LoadImageTask extends AsyncTask<Object, Void, Integer> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HideImageActivity.this, "Preparing image...",
					"Please wait...", true);
		}

		@Override
		protected Integer doInBackground(Object ... args) {
			// The arguments arrive boxed in the order onActivityResult passed them: request code,
			// result code, Intent.
			int requestCode = (int)args[0];
			int resultCode = (int)args[1];
			Intent data = (Intent)args[2];

			// Returns -3 unless the result is OK and either an Intent came back or it is a camera
			// result, whose Intent may be null because the photo went to the prepared file.
			if (!(resultCode == RESULT_OK && data != null) && !(resultCode == RESULT_OK && requestCode == RESULT_CAMERA_REQUEST)) {
				return -3;
			}

			Uri selectedImage = null;
			File myFile = null;
			try {
				// A camera photo is read from its file directly; a picked image is copied from its
				// content stream into cacheFile so that it can be measured, read in full and
				// opened by ExifInterface.
				if (requestCode == RESULT_CAMERA_REQUEST) {
					selectedImage = capturedImageUri;
					myFile = new File(selectedImage.getPath());
				} else {
					selectedImage = data.getData();

					// Cache the file input stream to a file
					InputStream inputStream = getContentResolver().openInputStream(
							selectedImage);
					// Each load overwrites the same cache file.
					myFile = new File(getCacheDir(), "cacheFile");
					OutputStream output = new FileOutputStream(myFile);
					try {
						final byte[] buffer = new byte[4 * 1024];
						int read;
						while ((read = inputStream.read(buffer)) != -1)
							output.write(buffer, 0, read);
						output.flush();
					} finally {
						output.close();
						inputStream.close();
					}
				}
			} catch (Exception e) {
				return 0;
			}

			try {
				// The buffer is sized from the file length and filled with one read call.
				byte[] imageBytes = new byte[(int) myFile.length()];
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(myFile));
				bis.read(imageBytes, 0, imageBytes.length);
				bis.close();

				InputStream in = null;
				// The scale grows by one until the pixel count divided by its square fits: a 4000
				// by 3000 image has 12,000,000 pixels, giving 3,000,000 at 2, 1,333,333 at 3 and
				// 750,000 at 4, so the loop ends at 4.
				int scale = 1;
				ContentResolver cr = getContentResolver();
				in = cr.openInputStream(selectedImage);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				while (options.outWidth * options.outHeight * (1/Math.pow(scale,2)) > IMAGE_MAX_SIZE) {
					scale++;
				}
				Bitmap b = null;
				in = cr.openInputStream(selectedImage);
				// The scale is stepped back by one so the decode stays above the budget and is
				// then resized down to it; a 1,500,000-pixel image ends the loop at 2, is decoded
				// with scale 1 and resized. Images within the budget skip this and are decoded at
				// full size.
				if (scale > 1) {
					scale--;
					options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					b = BitmapFactory.decodeStream(in, null, options);

					// resize to desired dimensions
					int height = b.getHeight();
					int width = b.getWidth();
					// Keeps the aspect ratio while aiming at IMAGE_MAX_SIZE pixels: for 4 by 3, y
					// is the square root of 1,200,000 divided by 4/3, about 948.7, and x is about
					// 1264.9, giving 1264 by 948, near 1,198,000 pixels.
					double y = Math.sqrt(IMAGE_MAX_SIZE
							/ ((double)width / height));
					double x = (y / height) * width;

					Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int)x, (int)y, true);
					b.recycle();
					b = scaledBitmap;
					System.gc();
				} else {
					b = BitmapFactory.decodeStream(in);
				}
				in.close();

				ImageProcessing recognizeImage = new ImageProcessing(imageBytes);
				// A JPEG carrier is stored with its original bytes, untouched by the display
				// downscale; any other format is stored as the downscaled bitmap recompressed to a
				// JPEG.
				if (recognizeImage.isJpeg()) {
					if (!saveToFile(configuration.getInFilename(), null, imageBytes)) {
						return 0;
					}
					// The EXIF orientation is read from the local copy and applied only to the
					// display bitmap, not to the stored carrier.
					ExifInterface exif = new ExifInterface(myFile.getPath());
					int rotation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					int rotationInDegrees = 0;
					if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
						rotationInDegrees = 90;
					} else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
						rotationInDegrees = 180;
					} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
						rotationInDegrees = 270;
					}
					Matrix matrix = new Matrix();
					// rotation holds the EXIF code, not degrees; any code other than the 90, 180
					// and 270 ones leaves the angle at 0.
					if (rotation != 0) {
						matrix.preRotate(rotationInDegrees);
					}
					image = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrix, true);
				} else {
					if (!saveToFile(configuration.getInFilename(), b, null)) {
						return 0;
					}
					image = b;
				}

				File path = getFilesDir();
				// The native count of usable coefficients in the stored carrier becomes both the
				// task result and the capacity that HideMessageTask uses later.
				int dcts = NativeMethods.computeUsableDCTCoefficientsLinkedList(path.getAbsolutePath() + "/" + configuration.getInFilename());
				configuration.setNumberOfDCTs(dcts);
				if (requestCode == RESULT_CAMERA_REQUEST) {
					// Only the camera's temporary file is deleted; cacheFile from a pick stays
					// until the next load overwrites it.
					myFile.delete();
				}
				return dcts;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// -1 and -2 can come only from the native count, because the task itself returns only
			// -3, 0 or that count.
			if (result == -1) {
				textView.setText("Error loading image!\nCannot access file.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (result == -2) {
				textView.setText("Error loading image!\nCannot create buffer.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (result == -3) {
				textView.setText("Error loading image!\nImage not chosen or taken.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else if (result == 0 || result < -3) {
				textView.setText("Error loading image!\nUnspecified problem.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else {
				// Any positive count is a successful load.
				imageView.setImageBitmap(image);
			}
		}
	}

	/**
	 * Stores the picture to hide as a JPEG in the cover file and shows it
	 */
	private class LoadCoverTask extends AsyncTask<Object, Void, Integer> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HideImageActivity.this, "Preparing picture...",
					"Please wait...", true);
		}

		@Override
		protected Integer doInBackground(Object ... args) {
			int requestCode = (int)args[0];
			int resultCode = (int)args[1];
			Intent data = (Intent)args[2];

			// Returns -3 unless the result is OK and either an Intent came back or it is the cover
			// camera result.
			if (resultCode != RESULT_OK || (data == null && requestCode != RESULT_COVER_CAMERA_REQUEST)) {
				return -3;
			}
			try {
				Uri selectedCover = (requestCode == RESULT_COVER_CAMERA_REQUEST) ? capturedCoverUri : data.getData();
				InputStream in = getContentResolver().openInputStream(selectedCover);
				// The whole picture is read into memory so it can be checked for JPEG and stored
				// in one step.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final byte[] buffer = new byte[4 * 1024];
				int read;
				while ((read = in.read(buffer)) != -1)
					bos.write(buffer, 0, read);
				in.close();
				byte[] coverBytes = bos.toByteArray();

				// A picture that is not a JPEG is compressed to one first
				if (new ImageProcessing(coverBytes).isJpeg()) {
					// A JPEG is stored as is; anything else is decoded and recompressed as a JPEG.
					// If decoding fails, both arguments reach saveToFile as null and the task
					// reports 0.
					if (!saveToFile(configuration.getCoverFilename(), null, coverBytes)) {
						return 0;
					}
				} else if (!saveToFile(configuration.getCoverFilename(),
						BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length), null)) {
					return 0;
				}
				if (requestCode == RESULT_COVER_CAMERA_REQUEST) {
					// The camera's temporary file is removed once the picture is stored privately.
					new File(selectedCover.getPath()).delete();
				}

				String coverPath = getFileStreamPath(configuration.getCoverFilename()).getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// A bounds-only decode gives the size without loading the pixels.
				BitmapFactory.decodeFile(coverPath, options);
				int scale = 1;
				// The scale doubles until the integer pixel count per scale squared fits
				// COVER_MAX_SIZE: a 2000 by 1500 picture has 3,000,000 pixels, 750,000 at 2 and
				// 187,500 at 4, so it is sampled by 4.
				while (options.outWidth * options.outHeight / (scale * scale) > COVER_MAX_SIZE) {
					scale *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				// prepareImage turns the sampled bitmap into the displayed picture; a null result
				// counts as failure, though the stored cover file is what gets hidden.
				cover = new ImageProcessing(BitmapFactory.decodeFile(coverPath, options)).prepareImage();
				return cover != null ? 1 : 0;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			if (result == 1) {
				coverView.setImageBitmap(cover);
			} else if (result == -3) {
				textView.setText("Error loading picture!\nPicture not chosen or taken.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else {
				textView.setText("Error loading picture!\nUnspecified problem.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			}
		}
	}

	/** This is method for the easy alert message arrangement */
	private void showAlert(String title, String message) {
		// Builds and shows a dialog, so it must run on the UI thread; worker-thread callers go
		// through runOnUiThread.
		AlertDialog.Builder alert = new AlertDialog.Builder(HideImageActivity.this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		alert.show();
	}

	/** This is method that will show dialog for password setting */
	private void showPasswordDialog() {
		// The entered text becomes the password and the hiding task starts right away; Cancel only
		// shows a message.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter password:");
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				configuration.setPassword(input.getText().toString());
				HideMessageTask mHideMessageTask = new HideMessageTask();
				mHideMessageTask.execute();
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						textView.setText("Hiding canceled!");
					}
				});
		alert.show();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (capturedImageUri != null) {
			savedInstanceState.putString(URI, capturedImageUri.toString());
		}
		if (capturedCoverUri != null) {
			savedInstanceState.putString(COVER_URI, capturedCoverUri.toString());
		}
		if (textView.getText() != null) {
			savedInstanceState.putCharSequence(MESSAGE, textView.getText());
		}
		if (configuration != null) {
			savedInstanceState.putParcelable(CONFIGURATION, configuration);
		}
		// The same key holds the hidden flag, which onRestoreInstanceState uses to show the save
		// and share buttons again.
		savedInstanceState.putBoolean("buttonShown", hidden);
		savedInstanceState.putInt("success", success);
		super.onSaveInstanceState(savedInstanceState);
	}

	// Both pictures are handed to the recreated activity, as they are too large for the saved state
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Slot 0 is the carrier and slot 1 the picture, read back in that order by
		// onRestoreInstanceState.
		return new Bitmap[] { image, cover };
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Null when nothing was retained, and the bitmaps then stay null until they are loaded
		// again.
		Bitmap[] retained = (Bitmap[]) getLastNonConfigurationInstance();
		if (retained != null) {
			image = retained[0];
			cover = retained[1];
		}
		if (savedInstanceState.containsKey(URI)) {
			capturedImageUri = Uri.parse(savedInstanceState.getString(URI));
		}
		if (savedInstanceState.containsKey(COVER_URI)) {
			capturedCoverUri = Uri.parse(savedInstanceState.getString(COVER_URI));
		}
		if (savedInstanceState.containsKey(MESSAGE)) {
			textView.setText(savedInstanceState.getCharSequence(MESSAGE));
			// The dimmed panel is restored only when there is text to show on it.
			if (textView.getText().length() > 0) {
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			}
		}
		if (savedInstanceState.containsKey(CONFIGURATION)) {
			// Replaces the fresh Configuration from onCreate, bringing back the file names,
			// coefficient count and password.
			configuration = savedInstanceState.getParcelable(CONFIGURATION);
		}
		if (savedInstanceState.containsKey("buttonShown")) {
			hidden = savedInstanceState.getBoolean("buttonShown");
			if(hidden) {
				hideSaveToLibraryButton.setVisibility(View.VISIBLE);
				hideSendEmailButton.setVisibility(View.VISIBLE);
			}
		}
		if (savedInstanceState.containsKey("success")) {
			success = savedInstanceState.getInt("success");
		}
	}
}
