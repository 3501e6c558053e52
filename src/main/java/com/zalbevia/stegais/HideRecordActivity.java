/*
 * Records a voice message with the microphone, plays it back and hides the recording's bytes in a
 * chosen, photographed or shared carrier image through native code, then offers the result for
 * saving or sharing. LoadImageTask, started from onActivityResult or from an incoming ACTION_SEND
 * intent, stores the carrier in a private file and its usable coefficient count in the shared
 * Configuration. The recording lives in a private AAC file; the recording and playing flags decide
 * which of the record, play and stop buttons are enabled, and a progress bar shows the recording's
 * share of the carrier's capacity. HideMessageTask wraps the recording with MessageProcessing,
 * sets the password and calls the native embedder, and only its status 1 allows saving or sharing.
 * The carrier bitmap outlives recreation as the retained instance; other state goes through the
 * saved-instance bundle.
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
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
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
import android.widget.ProgressBar;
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
 * Hiding activity for a voice message: records it, plays it back and hides it in the chosen/taken image
 */
public class HideRecordActivity extends Activity {

	/**
	 * RESULT_SEND_IMAGE marks an image shared in from another app, whose URI LoadImageTask reads
	 * from EXTRA_STREAM rather than from getData.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_SEND_IMAGE = 2;
	/**
	 * For this code LoadImageTask reads the photo from capturedImageUri, because the camera wrote
	 * to the file given as EXTRA_OUTPUT.
	 */
	private static final int RESULT_CAMERA_REQUEST = 1888;
	/**
	 * Pixel budget of the carrier as displayed; a JPEG carrier is still stored with its original
	 * bytes.
	 */
	final int IMAGE_MAX_SIZE = 1200000;

	private ImageView imageView = null;
	private TextView textView = null;
	private Button hideSendEmailButton = null;
	private Button hideSaveToLibraryButton = null;
	private Button recordButton = null;
	private Button playButton = null;
	private Button stopButton = null;
	/**
	 * Saved in the bundle so the camera's photo can still be found after recreation.
	 */
	private Uri capturedImageUri = null;
	/**
	 * Created anew by each record or play call and released by stop, or by the failure path of the
	 * call that created it.
	 */
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * The recording and playing flags drive updateButtons and tell stop which object to end.
	 */
	private boolean recording = false;
	private boolean playing = false;
	byte[] preparedMessage = null;
	Bitmap image = null;
	/**
	 * Status of the last hiding run: 0 at its start and on a read error, otherwise the native
	 * embedder's result; saveImage and sendEmail act only on 1.
	 */
	int success = 0;
	private Configuration configuration = null;
	/**
	 * True once a hiding run reported 1; saved as buttonShown so the save and share buttons
	 * reappear after recreation.
	 */
	private boolean hidden = false;

	final static String MESSAGE = "displayText";
	final static String URI = "imageUri";
	final static String CONFIGURATION = "hideVoiceConfiguration";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_record);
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
		hideSendEmailButton = (Button) findViewById(R.id.hideVoiceSendEmailButton);
		hideSaveToLibraryButton = (Button) findViewById(R.id.hideVoiceSaveToLibraryButton);
		hideSendEmailButton.setVisibility(View.INVISIBLE);
		hideSaveToLibraryButton.setVisibility(View.INVISIBLE);

		configuration = new Configuration();
		configuration.setInFilename("in");
		configuration.setOutFilename("image.jpg");
		// Private file names: in holds the carrier, image.jpg receives the result and sound.aac
		// the recording.
		configuration.setSoundFilename("sound.aac");
		// A new screen starts without a recording
		if (savedInstanceState == null) {
			// On recreation savedInstanceState is non-null, so the earlier recording is kept.
			getFileStreamPath(configuration.getSoundFilename()).delete();
		}

		recordButton = (Button) findViewById(R.id.hideVoiceRecordButton);
		playButton = (Button) findViewById(R.id.hideVoicePlayButton);
		stopButton = (Button) findViewById(R.id.hideVoiceStopButton);
		// Needs only the flags and the sound file, so it can run before the image views are set
		// up.
		updateButtons();

		// Get the screen size
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		// The screen width in pixels divided by density gives the width in dp.
		float dp = outMetrics.widthPixels/density;

		// Update image view to be quadratic
		imageView = (ImageView) findViewById(R.id.hideVoiceImageView);
		// The dp figure is assigned as a pixel size, so on a 1080-pixel-wide screen at density 3
		// the view becomes 360 by 360 pixels.
		imageView.getLayoutParams().width = (int)dp;
		imageView.getLayoutParams().height = (int)dp;

		// Update textView to have same proportions as image view
		textView = (TextView) findViewById(R.id.hideVoiceHidetextTextView);
		// The text view gets the same square size so its messages can sit over the image area.
		textView.getLayoutParams().width = (int)dp;
		textView.getLayoutParams().height = (int)dp;

		// Check if a image was chosen from gallery application or other one
		Intent receivedIntent = getIntent();
		String receivedAction = receivedIntent.getAction();
		String receivedType = receivedIntent.getType();

		// An image sent in with ACTION_SEND is loaded as if a pick had succeeded; the incoming
		// Intent goes along so the task can read its EXTRA_STREAM.
		if (receivedAction != null && receivedAction.equals(Intent.ACTION_SEND)
				&& receivedType.startsWith("image/")) {
			Uri receivedUri = (Uri)receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if(receivedUri != null) {
				LoadImageTask mLoadImageTask = new LoadImageTask();
				mLoadImageTask.execute(RESULT_SEND_IMAGE, RESULT_OK, receivedIntent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_hide_record, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// If there was a picture loaded/taken show it
		if (image != null) {
			imageView.setImageBitmap(image);
		}
	}

	/**
	 * This method launches the intent to choose image from gallery
	 */
	public void chooseImage(View view) {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, RESULT_LOAD_IMAGE);
		clearResult();
	}

	/**
	 * This method launches the intent to take photo
	 */
	public void takePhoto(View view) {
		// Prepares an empty file named temp in a stegais folder on external storage, replacing any
		// earlier one, and passes its URI to the camera as the output target; on a folder or file
		// error it alerts and stops without starting the camera.
		String directoryPath = Environment.getExternalStorageDirectory()
				.toString() + "/stegais";

		File directory = new File(directoryPath);
		if (!directory.exists()) {
			// mkdirs can fail without an exception, so the isDirectory check below decides.
			directory.mkdirs();
		}
		if (!directory.isDirectory()) {
			showAlert("Error hiding message!", "Can't create directory!");
		} else {
			File photo = new File(directoryPath, "temp");
			if (photo.exists()) {
				photo.delete();
			}
			try {
				photo.createNewFile();
			} catch (IOException e) {
				showAlert("Error taking photo!", e.getMessage());
				e.printStackTrace();
				return;
			}
			// Stored before the camera starts so LoadImageTask can open the photo from this URI.
			capturedImageUri = Uri.fromFile(photo);

			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			startActivityForResult(cameraIntent, RESULT_CAMERA_REQUEST);
			// The result is cleared only after the camera is launched, the same order as in
			// chooseImage.
			clearResult();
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
		// Every result, including cancelled ones, goes to LoadImageTask, which reports -3 when
		// nothing was chosen or taken.
		LoadImageTask mLoadImageTask = new LoadImageTask();
		mLoadImageTask.execute(requestCode, resultCode, data);
	}

	/**
	 * Records the microphone as AAC into the sound file
	 */
	public void record(View view) {
		// The previous recording is deleted first, so a failed start leaves no recording and play
		// stays disabled.
		File soundFile = getFileStreamPath(configuration.getSoundFilename());
		if (soundFile.exists()) {
			soundFile.delete();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: audio source, then output format, then encoder and
			// output file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(soundFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// Set only after start succeeds, so a failure leaves the flags and buttons idle.
			recording = true;
			textView.setText("Recording the message...");
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
		} catch (Exception e) {
			// The failed recorder is released here; recording stays false, so stop will not touch
			// it.
			recorder.release();
			showAlert("Error recording message!", e.getMessage());
			e.printStackTrace();
		}
		updateButtons();
	}

	/**
	 * Plays the recording
	 */
	public void play(View view) {
		// Plays the private sound file; on failure the player is released and playing stays false.
		player = new MediaPlayer();
		try {
			player.setDataSource(getFileStreamPath(configuration.getSoundFilename()).getPath());
			// At the end of playback stop runs with no view, resetting the flags, text and buttons
			// just as the stop button does.
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop(null);
				}
			});
			player.prepare();
			player.start();
			playing = true;
			textView.setText("Playing the message...");
			textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
		} catch (Exception e) {
			player.release();
			showAlert("Error playing message!", e.getMessage());
			e.printStackTrace();
		}
		updateButtons();
	}

	/**
	 * Ends the recording or the playback
	 */
	public void stop(View view) {
		if (recording) {
			recording = false;
			try {
				// stop throws when recording ended too soon to hold data; the recorder is released
				// either way.
				recorder.stop();
			} catch (RuntimeException e) {
				// Nothing was recorded
				e.printStackTrace();
			}
			recorder.release();
			textView.setText("");
			textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			// The capacity bar is recomputed now that the sound file has its final size.
			updateProgressBar();
		}
		if (playing) {
			playing = false;
			// Playback ends without touching the recording, so the bar is left as it is.
			player.stop();
			player.release();
			textView.setText("");
			textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		updateButtons();
	}

	private boolean hasRecording() {
		// File.length gives 0 for a missing file, so a missing or empty recording both count as
		// none.
		return getFileStreamPath(configuration.getSoundFilename()).length() > 0;
	}

	private void updateButtons() {
		// Record is enabled only while idle, play only while idle with a recording, and stop only
		// while something runs.
		recordButton.setEnabled(!recording && !playing);
		playButton.setEnabled(!recording && !playing && hasRecording());
		stopButton.setEnabled(recording || playing);
	}

	/**
	 * Both wrappers write to the carrier file named in the Configuration, either as a JPEG of the
	 * bitmap or as raw bytes.
	 */
	private boolean saveImageToFile(Bitmap bitmapToSave) {
		return saveToFile(bitmapToSave, null);
	}

	private boolean saveBytesToFile(byte[] bytesToSave) {
		return saveToFile(null, bytesToSave);
	}

	// Stores the input image as a quality-100 JPEG of the bitmap, or as the given bytes
	private boolean saveToFile(Bitmap bitmapToSave, byte[] bytesToSave) {
		boolean status = false;
		// Runs on the load task's worker thread. Any old file is deleted first; true is returned
		// only if writing finished without an exception, and if both arguments are null the write
		// throws and false is returned.
		File fileImage = this.getFileStreamPath(configuration.getInFilename());
		if(fileImage.exists()) {
			fileImage.delete();
		}
		try (FileOutputStream fos = openFileOutput(configuration.getInFilename(), Context.MODE_PRIVATE)) {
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
		ToggleButton toggleButton = (ToggleButton)findViewById(R.id.hideVoiceProtectionSwitch);
		if(image == null) {
			showAlert("Error hiding message!", "There is no image selected.");
		} else if (recording || !hasRecording()) {
			showAlert("Error hiding message!", "There is no recording.");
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
		// Loads the whole file into memory through 1024-byte reads, for the recording and for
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
				// The copy's name is the current date and time followed by _image.jpg, so each
				// save makes a new file.
				File photo = new File(directoryPath, timeStamp + "_image" + ".jpg");
				try (OutputStream fOut = new FileOutputStream(photo)) {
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
	 * This method will make progress bar represent the share of the recording in the image capacity
	 */
	private void updateProgressBar() {
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.hideVoiceProgressBar);
		// With no carrier loaded there is no capacity to compare against, so the bar is emptied.
		if(image == null) {
			progressBar.setProgress(0);
		} else {
			long messageSize = getFileStreamPath(configuration.getSoundFilename()).length();
			// Capacity is one byte per eight coefficients, plus a 5-byte header on the recording:
			// with 80,000 coefficients and a 4,995-byte recording the share is 5,000 / 10,000 =
			// 0.5, shown as 50. Fewer than 8 coefficients make the divisor 0, the double division
			// gives infinity, and the bar turns red.
			double progressPortion = (double)(messageSize + 5) / (configuration.getNumberOfDCTs() / 8);
			if(progressPortion > 1) {
				progressBar.setProgress(100);
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.redprogress));
				// Only a warning; startHiding still accepts the recording.
				textView.setText("The recording is too long to hide it in the chosen image. Select bigger image or shorter recording.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			} else {
				// A share of 1 or less is shown in percent, with the fraction cut off.
				progressBar.setProgress((int)(progressPortion * 100));
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.blueprogress));
			}
		}
	}

	/**
	 * Wraps the recording as the payload, sets the password and runs the native embedder; the
	 * outcome is left in success for onPostExecute and the save and share actions.
	 */
	private class HideMessageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(HideRecordActivity.this, "Performing hiding...",
					"Please wait...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset first, so a read error leaves the generic failure rather than the status of
			// the previous run.
			success = 0;
			try {
				MessageProcessing mp = new MessageProcessing(readFile(
						getFileStreamPath(configuration.getSoundFilename())));
				// The recording bytes are marked as audio before MessageProcessing builds the
				// payload.
				mp.setAudio(true);
				preparedMessage = mp.prepareMessage();
			} catch (IOException e) {
				return null;
			}

			// If there is no password use arbitrary seed
			if (configuration.getPassword() == null) {
				// Without protection a fixed seed string is used as the password.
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
			// Only 1 shows the save and share buttons; every other value gets the failure message.
			if (success == 1) {
				textView.setText("The message was hidden! Choose the next action by tapping the action button in the bottom of the page.");
				hideSaveToLibraryButton.setVisibility(View.VISIBLE);
				hideSendEmailButton.setVisibility(View.VISIBLE);
				hidden = true;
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
			dialog = ProgressDialog.show(HideRecordActivity.this, "Preparing image...",
					"Please wait...", true);
		}

		@Override
		protected Integer doInBackground(Object ... args) {
			// The arguments arrive boxed as request code, result code and Intent, from
			// onActivityResult or from onCreate for a shared image.
			int requestCode = (int)args[0];
			int resultCode = (int)args[1];
			Intent data = (Intent)args[2];

			// Returns -3 unless the result is OK and either an Intent is present or it is a camera
			// result, whose Intent may be null.
			if (!(resultCode == RESULT_OK && data != null) && !(resultCode == RESULT_OK && requestCode == RESULT_CAMERA_REQUEST)) {
				return -3;
			}

			Uri selectedImage = null;
			File myFile = null;
			try {
				// A camera photo is read from its file directly; a picked or shared image is
				// copied from its content stream into cacheFile so it can be measured, read in
				// full and opened by ExifInterface.
				if (requestCode == RESULT_CAMERA_REQUEST) {
					selectedImage = capturedImageUri;
					myFile = new File(selectedImage.getPath());
				} else {
					if (requestCode == RESULT_LOAD_IMAGE) {
						selectedImage = data.getData();
					} else {
						// Any other request code is the shared-image path, whose URI travels in
						// EXTRA_STREAM.
						selectedImage = (Uri)data.getParcelableExtra(Intent.EXTRA_STREAM);
					}

					// Cache the file input stream to a file
					InputStream inputStream = getContentResolver().openInputStream(
							selectedImage);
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
				int scale = 1;
				ContentResolver cr = getContentResolver();
				in = cr.openInputStream(selectedImage);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				// The scale grows by one until the pixel count divided by its square fits: a 3000
				// by 2000 image has 6,000,000 pixels, 1,500,000 at 2 and about 666,667 at 3, so
				// the loop ends at 3.
				while (options.outWidth * options.outHeight * (1/Math.pow(scale,2)) > IMAGE_MAX_SIZE) {
					scale++;
				}
				Bitmap b = null;
				in = cr.openInputStream(selectedImage);
				// The scale is stepped back by one so the decode stays above the budget, here
				// sampled by 2, and is then resized down to it; images within the budget are
				// decoded at full size.
				if (scale > 1) {
					scale--;
					options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					b = BitmapFactory.decodeStream(in, null, options);

					// resize to desired dimensions
					int height = b.getHeight();
					int width = b.getWidth();
					// Keeps the aspect ratio while aiming at IMAGE_MAX_SIZE pixels: for 3 by 2, y
					// is the square root of 1,200,000 divided by 1.5, about 894.4, and x about
					// 1341.6, giving 1341 by 894.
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
				// A JPEG carrier is stored with its original bytes; anything else is stored as the
				// downscaled bitmap recompressed to a JPEG.
				if (recognizeImage.isJpeg()) {
					if (!saveBytesToFile(imageBytes)) {
						return 0;
					}
					// The EXIF orientation is applied only to the display bitmap, not to the
					// stored carrier.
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
					if (!saveImageToFile(b)) {
						return 0;
					}
					image = b;
				}

				File path = getFilesDir();
				// The native count of usable coefficients in the stored carrier becomes the task
				// result and the capacity for the progress bar.
				int dcts = NativeMethods.computeUsableDCTCoefficientsLinkedList(path.getAbsolutePath() + "/" + configuration.getInFilename());
				configuration.setNumberOfDCTs(dcts);
				// Only the camera's temporary file is deleted; cacheFile stays until the next load
				// overwrites it.
				if (requestCode == RESULT_CAMERA_REQUEST) {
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
				imageView.setImageBitmap(image);
				// A successful load refreshes the capacity bar for any recording already made.
				updateProgressBar();
			}
		}
	}

	/** This is method for the easy alert message arrangement */
	private void showAlert(String title, String message) {
		// Builds and shows a dialog, so it must run on the UI thread; worker-thread callers go
		// through runOnUiThread.
		AlertDialog.Builder alert = new AlertDialog.Builder(HideRecordActivity.this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		alert.show();
	}

	/** This is method that will show dialog for password setting */
	private void showPasswordDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter password:");
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The entered text becomes the password and the hiding task starts right away;
				// Cancel only shows a message.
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
		// The bitmap is left out here; onRetainNonConfigurationInstance carries it instead.
		if (capturedImageUri != null) {
			savedInstanceState.putString(URI, capturedImageUri.toString());
		}
		if (textView.getText() != null) {
			savedInstanceState.putCharSequence(MESSAGE, textView.getText());
		}
		if (configuration != null) {
			savedInstanceState.putParcelable(CONFIGURATION, configuration);
		}
		savedInstanceState.putBoolean("buttonShown", hidden);
		savedInstanceState.putInt("success", success);
		super.onSaveInstanceState(savedInstanceState);
	}

	// The image is handed to the recreated activity, as it is too large for the saved state
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Read back by onRestoreInstanceState with a plain cast to Bitmap.
		return image;
	}

	// Ends a recording or playback that is still running
	@Override
	protected void onDestroy() {
		// stop acts only on what its flags say is running, so this also works when the screen is
		// idle.
		stop(null);
		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Null when nothing was retained, and the carrier must then be loaded again.
		image = (Bitmap) getLastNonConfigurationInstance();
		if (savedInstanceState.containsKey(URI)) {
			capturedImageUri = Uri.parse(savedInstanceState.getString(URI));
		}
		if (savedInstanceState.containsKey(MESSAGE)) {
			textView.setText(savedInstanceState.getCharSequence(MESSAGE));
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
		// The new instance starts with both flags false, so the buttons are set again from the
		// restored state and the kept sound file.
		updateButtons();
	}
}
