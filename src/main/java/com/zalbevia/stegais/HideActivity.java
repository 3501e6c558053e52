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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Hiding activity storing all methods, AsyncTasks and variables to support chosen/taken image encoding
 * 
 */
public class HideActivity extends Activity {
	
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_SEND_IMAGE = 2;
    private static final int RESULT_CAMERA_REQUEST = 1888; 
    /**
     * Pixel budget for the loaded bitmap, measured as width times height.
     */
    final int IMAGE_MAX_SIZE = 1200000;
    
	private EditText editText = null;
	private ImageView imageView = null;
	private TextView textView = null;
	private Button hideSendEmailButton = null;
	private Button hideSaveToLibraryButton = null;
	private Uri capturedImageUri = null;
	ProgressDialog dialog;
	byte[] preparedMessage = null;
    Bitmap image = null;
    int success = 0;
    private Configuration configuration = null;
    private boolean hidden = false; 
	
    final static String MESSAGE = "displayText"; 
    final static String IMAGE = "pictureTaken";
    final static String URI = "imageUri";
    final static String CONFIGURATION = "hideConfiguration"; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide);
		dialog = null;
		//Set the style used for title
		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout) title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titleTv = (TextView) titlebar.getChildAt(0);
		titleTv.setGravity(Gravity.CENTER);
		
		// Set background
		Drawable drawable = getResources().getDrawable(R.drawable.background);
		// Alpha 30 out of 255 keeps the background faint behind the controls.
		drawable.setAlpha(30);
		getWindow().setBackgroundDrawable(drawable);
		
		// Get buttons and hide them
		hideSendEmailButton = (Button) findViewById(R.id.hideSendEmailButton);
		hideSaveToLibraryButton = (Button) findViewById(R.id.hideSaveToLibraryButton);
		hideSendEmailButton.setVisibility(View.INVISIBLE);
		hideSaveToLibraryButton.setVisibility(View.INVISIBLE);

		// Create new instance of configuration
		configuration = new Configuration();
		// Both names resolve under getFilesDir(). The prepared input is written as "in", and the
		// hidden result is read back as "image.jpg".
		configuration.setInFilename("in");
		configuration.setOutFilename("image.jpg");
		
		// Get the screen size
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		// Get density so size can be converted from pixels to dp or the other way
		float density  = getResources().getDisplayMetrics().density;
		// Layout params are in pixels, so each side becomes widthPixels / density pixels. A
		// 1080-pixel-wide screen at density 3.0 gives 360 pixels.
		float dp = outMetrics.widthPixels/density;
		
		// Update image view to be quadratic
		imageView = (ImageView) findViewById(R.id.hideImageView);
		imageView.getLayoutParams().width = (int)dp;
		imageView.getLayoutParams().height = (int)dp;
		
		// Update textView to have same proportions as image view
		textView = (TextView) findViewById(R.id.hideHidetextTextView);
		textView.getLayoutParams().width = (int)dp;
		textView.getLayoutParams().height = (int)dp;
		
		// Create viable for editing text to check length
		editText = (EditText)findViewById(R.id.hideMessageEditText);
		
		editText.addTextChangedListener(new TextWatcher() {
			// Catching changes in the message so the image size can be compared with it
			@Override
			public void afterTextChanged(Editable arg0) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateProgressBar();
			}
		});
		
		
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() ==  R.id.hideMessageEditText) {
				    // Keeps the scrolling parent from taking the gesture, so the message field can
				    // scroll on its own. The hold is released again on ACTION_UP. Returning false
				    // lets the EditText still handle the touch.
				    v.getParent().requestDisallowInterceptTouchEvent(true);
				    switch (event.getAction() & MotionEvent.ACTION_MASK){
				    case MotionEvent.ACTION_UP:
				        v.getParent().requestDisallowInterceptTouchEvent(false);
				        break;
				    }
				}
				return false;
		}});
		
		// Check if a image was chosen from gallery application or other one
		Intent receivedIntent = getIntent();
		String receivedAction = receivedIntent.getAction();
		String receivedType = receivedIntent.getType();

		if (receivedAction != null)
		{
			if (receivedAction.equals(Intent.ACTION_SEND))
			{
				if (receivedType.startsWith("image/"))
				{
					Uri receivedUri = (Uri)receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);    
					if(receivedUri != null) {
						LoadImageTask mLoadImageTask = new LoadImageTask();
						// Arguments are passed in the order doInBackground unpacks them: request
						// code, result code, intent. RESULT_SEND_IMAGE is never used with
						// startActivityForResult; it only marks images shared into this activity.
						mLoadImageTask.execute(RESULT_SEND_IMAGE, RESULT_OK, receivedIntent);			
					}
					
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_hide, menu);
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
		// Clear the message, hide done buttons, clear background
	    TextView textView = (TextView)findViewById(R.id.hideHidetextTextView);
	    textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		textView.setText("");
		hideSendEmailButton.setVisibility(View.INVISIBLE);
		hideSaveToLibraryButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * This method launches the intent to take photo
	 */
	public void takePhoto(View view) {
		String directoryPath = Environment.getExternalStorageDirectory()
				.toString() + "/stegais";

		File directory = new File(directoryPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		if (!directory.isDirectory()) {
			showAlert("Error hiding message!", "Can't create directory!");
		} else {
			// Recreated empty each time, so the camera writes into a fresh file at a fixed path.
			File photo = new File(directoryPath, "temp");
			if (!photo.exists()) {
				try {
					photo.createNewFile();
				} catch (IOException e) {
					showAlert("Error taking photo!", e.getMessage());
					e.printStackTrace();
					return;
				}
			} else {
				photo.delete();
				try {
					photo.createNewFile();
				} catch (IOException e) {
					showAlert("Error taking photo!", e.getMessage());
					e.printStackTrace();
					return;
				}
			}

			// Stored in a field because the result intent may carry no URI. LoadImageTask reads
			// the photo from here.
			capturedImageUri = Uri.fromFile(photo);

			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
			startActivityForResult(cameraIntent, RESULT_CAMERA_REQUEST);
			TextView textView = (TextView) findViewById(R.id.hideHidetextTextView);
			textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			textView.setText("");
			hideSendEmailButton.setVisibility(View.INVISIBLE);
			hideSaveToLibraryButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * This method handles the result of intent
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including a cancelled one, goes to LoadImageTask, which rejects it there.
		super.onActivityResult(requestCode, resultCode, data);
		// Prepare loading task
		LoadImageTask mLoadImageTask = new LoadImageTask();
		// Execute it with specified parameters
		mLoadImageTask.execute(requestCode, resultCode, data);
	}
	
	private boolean saveImageToFile(Bitmap bitmapToSave) {		
		boolean status = false;
	    File fileImage = this.getFileStreamPath(configuration.getInFilename());

	   	if(fileImage.exists()) {
		    fileImage.delete();    	
		}
	   	// MODE_PRIVATE truncates any existing file. Quality 100 keeps recompression loss as
	   	// low as JPEG allows.
	   	try (FileOutputStream fos = openFileOutput(configuration.getInFilename(), Context.MODE_PRIVATE)) {
	   	    bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    fos.close();
		    status = true;
		} catch (final Exception e) {
			// Called from LoadImageTask's worker thread, so the alert is built on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					showAlert("Error saving image to file!", e.getMessage());
				}
			});
			e.printStackTrace();
		}
	   	return status;	
	}
	
	private boolean saveBytesToFile(byte[] bytesToSave) {		
		boolean status = false;
	    File fileImage = this.getFileStreamPath(configuration.getInFilename());

	   	if(fileImage.exists()) {
		    fileImage.delete();	    	
		}
	   	try (FileOutputStream fos = openFileOutput(configuration.getInFilename(), Context.MODE_PRIVATE)) {
	   	    
	   	    fos.write(bytesToSave);	   	    
		    fos.close();
		    status = true;	    
		} catch (final Exception e) {
			// Called from LoadImageTask's worker thread, so the alert is built on the UI thread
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
	 * 
	 * @param view View calling the hiding function
	 */
	public void startHiding(View view) {
	    ToggleButton toggleButton = (ToggleButton)findViewById(R.id.hideProtectionSwitch);
	    if(image == null) {
	    	showAlert("Error hiding message!", "There is no image selected.");
	    } else if (editText.getText().toString().length() == 0)  {
	    	showAlert("Error hiding message!", "There is no message.");
	    } else {
	    	// Cleared on every run. An unprotected run stores a fixed seed as the password, and
	    	// without this reset a password from an earlier run would be reused when the switch is
	    	// off.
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
	    	
	    	if(toggleButton.isChecked()) {
	    		showPasswordDialog();
	    	} else {
	    		// Perform hiding
	    		HideMessageTask mHideMessageTask = new HideMessageTask();
	    		mHideMessageTask.execute();	    		
	    	}
	    }	
	}
	
	/**
	 * This method is used to store image generated by hiding process to gallery
	 * 
	 * @param view View calling this method
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveImage(View view) {	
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
				// Named yyyyMMdd_HHmmss_image.jpg, so saves within the same second share a name
				// and overwrite each other.
				File photo = new File(directoryPath, timeStamp + "_image" + ".jpg");
				InputStream is = null;
				try {
					File path = getFilesDir();
					String outFile = path.getAbsolutePath() + "/" + configuration.getOutFilename();
					
					is = new BufferedInputStream(new FileInputStream(
							outFile));
					// Set the size of bitmap buffer for laoding
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					// Create small buffer
					byte[] b = new byte[1024];
					int bytesRead = 1024;

					// Read all bytes of image file to bitmap buffer
					while ((bytesRead = is.read(b)) != -1) {
						bos.write(b, 0, bytesRead);
					}
	
					// Extract data from bitmap buffer
					byte[] bytes = bos.toByteArray();

					// Close image file stream
					is.close();
					// Create file output stream
					try (OutputStream fOut = new FileOutputStream(photo)) {
						// Store file
						fOut.write(bytes);
						fOut.flush();
					}

					// Registers the copy with the media store so it appears in the gallery.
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
	 * 
	 * @param view View calling this method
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
				showAlert("Error hiding message!", "Can't create directory!");			} else {
				File photo = new File(directoryPath, "image.jpg");

				if (!photo.exists()) {
					try {
						photo.createNewFile();
					} catch (IOException e) {
						showAlert("Error sending email!", e.getMessage());
						e.printStackTrace();
						return;
					}
				} else {
					photo.delete();
					try {
						photo.createNewFile();
					} catch (IOException e) {
						showAlert("Error sending email!", e.getMessage());
						e.printStackTrace();
						return;
					}
				}
				InputStream is = null;
				try {
					File path = getFilesDir();
					String outFile = path.getAbsolutePath() + "/" + configuration.getOutFilename();
					
					is = new BufferedInputStream(new FileInputStream(
							outFile));
					// Set the size of bitmap buffer for loading
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					// Create small buffer
					byte[] b = new byte[1024];
					int bytesRead = 1024;

					// Read all bytes of image file to bitmap buffer
					while ((bytesRead = is.read(b)) != -1) {
						bos.write(b, 0, bytesRead);
					}
	
					// Extract data from bitmap buffer
					byte[] bytes = bos.toByteArray();

					// Close image file stream
					is.close();
					// Create file output stream
					try (OutputStream fOut = new FileOutputStream(photo)) {
						// Store file
						fOut.write(bytes);
						fOut.flush();
					}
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
	 * This method will make progress bar represent the quota of data
	 * 
	 */
	private void updateProgressBar() {
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.hideProgressBar);
		// Without an image set its progress to zero
		if(image == null) {
			progressBar.setProgress(0);
		} else {
			try {
				// Counted in UTF-8 bytes, not characters, so non-ASCII text fills the bar faster.
				int messageSize = editText.getText().toString().getBytes("UTF-8").length;
				// Capacity is taken as one byte per eight usable coefficients, and five bytes are
				// added to the message length. With 800 coefficients and an 11-byte message: (11 +
				// 5) / 100 = 0.16, shown as 16%.
				double progressPortion = (double)(messageSize + 5) / (configuration.getNumberOfDCTs() / 8);
				int progress = 0;
				// A share of exactly 1.0 still counts as fitting. Only a larger share turns the
				// bar red and shows the warning.
				if(progressPortion > 1) {
					progress = 100;
					progressBar.setProgress(progress);
					progressBar.setProgressDrawable(getResources().getDrawable(
							R.drawable.redprogress));
					textView.setText("The message you entered is too long to hide it in the chosen image. Select bigger image or shorter message.");
					textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
				} else {
					progress = (int)(progressPortion * 100);
					progressBar.setProgress(progress);
					progressBar.setProgressDrawable(getResources().getDrawable(
							R.drawable.blueprogress));
					textView.setText("");
					textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
			} catch (UnsupportedEncodingException e) {
				showAlert("Error!", e.getMessage());
				e.printStackTrace();
			}	
		}
	}

	private class HideMessageTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Separate from the activity's dialog field. Each task owns and dismisses its own dialog.
		 */
		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {			
			dialog = ProgressDialog.show(HideActivity.this, "Performing hiding...",
					"Please wait...", true);       
		}			
		    /** The method that is executed when task is executed in background */
		@Override
		protected Void doInBackground(Void... params) {

			// Prepare message
			try {
				MessageProcessing mp = new MessageProcessing(editText.getText()
						.toString().getBytes("UTF-8"));
				preparedMessage = mp.prepareMessage();

				// If there is a password shuffle the array of DCT's using the
				// password as seed
				if (configuration.getPassword() != null) {
					configuration.shuffleArrayOfDCTs();
				} else {
					// If there is no password use arbitrary seed
					configuration.setPassword("Stegais");
					// With the fixed seed, the shuffled order is the same for every unprotected
					// run.
					configuration.shuffleArrayOfDCTs();
				}
			} catch (UnsupportedEncodingException e) {
				return null;
			}

			
			File path = getFilesDir();
			String inFile = path.getAbsolutePath() + "/" + configuration.getInFilename();
			String outFile = path.getAbsolutePath() + "/" + configuration.getOutFilename();	

			// Reset before the native call. onPostExecute, saveImage and sendEmail treat only 1 as
			// success.
			success = 0;
			success = NativeMethods.hideToDCTCoefficientsLinkedList(inFile,
					outFile, preparedMessage);
			return null;
		}
		/** Once task is done update the text view and make buttons visible */
		@Override		
		protected void onPostExecute(Void result) {
			if (success == 1) {
				textView.setText("The message was hidden! Choose the next action by tapping the action button in the bottom of the page.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));	
				hideSaveToLibraryButton.setVisibility(View.VISIBLE);
				hideSendEmailButton.setVisibility(View.VISIBLE);
				hidden = true;
			} else {
				textView.setText("The message wasn't hidden!");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));	
			}
			dialog.dismiss();
			HideActivity.this.isFinishing();
		}


	}	
	
	/**
	 *  An Async Task to show modal dialog with a progress indicator and load image in the background
	 */

	private class LoadImageTask extends AsyncTask<Object, Void, Integer> {

		private ProgressDialog dialog = null;
		
		@Override
		protected void onPreExecute() {         
		    dialog = ProgressDialog.show(HideActivity.this, "Preparing image...",
							"Please wait...", true);       
		}

		@Override		
		protected Integer doInBackground(Object ... args) {
			int requestCode = (int)args[0];
			int resultCode = (int)args[1];
			Intent data = (Intent)args[2];
			
			// Continue only on RESULT_OK with either a result intent or a camera request. The
			// camera writes to EXTRA_OUTPUT and may return no intent, so its image is found
			// through capturedImageUri. A cancelled pick ends here with -3.
			if (!(resultCode == RESULT_OK && data != null) && !(resultCode == RESULT_OK && requestCode == RESULT_CAMERA_REQUEST)) {
				return -3;
			}

			Uri selectedImage = null;

			File myFile = null;
			try {
				// capturedImageUri is kept across recreation by onSaveInstanceState. This matters
				// because this activity can be recreated while the camera activity is open.
				if (requestCode == RESULT_CAMERA_REQUEST) {

					selectedImage = capturedImageUri;
					myFile = new File(selectedImage.getPath());

				} 
				else if (requestCode == RESULT_LOAD_IMAGE || requestCode == RESULT_SEND_IMAGE) {

					if (requestCode == RESULT_LOAD_IMAGE) {
						selectedImage = data.getData();
					}
					if (requestCode == RESULT_SEND_IMAGE) {
						selectedImage = (Uri)data.getParcelableExtra(Intent.EXTRA_STREAM);    
					}

					// Get input stream of loaded file
					InputStream inputStream = getContentResolver().openInputStream(
							selectedImage);
					try {
						// Cache the file input stream to buffer output stream
						myFile = new File(getCacheDir(), "cacheFile");
						OutputStream output = new FileOutputStream(myFile);
						try {
							try {
								final byte[] buffer = new byte[4 * 1024];
								int read;
								while ((read = inputStream.read(buffer)) != -1)
									output.write(buffer, 0, read);
								output.flush();
							} finally {
								output.close();
							}
						} catch (Exception e) {
							// A failed copy ends the loading, so no truncated copy is used
							e.printStackTrace();
							return 0;
						}
					} finally {						
						inputStream.close();
					}
				}
			} catch (Exception e) {
				return 0;
			}
			
			try {
				int fileLength = (int) myFile.length();

				// Declare the array of bytes to which the file will be loaded.
				byte[] imageBytes = new byte[fileLength];

				// Use BufferedInputStream to load the image file
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(myFile));

				// Store the image bytes to the array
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
		        // Smallest whole divisor whose square brings the pixel count down to
		        // IMAGE_MAX_SIZE or below. For a 4000x3000 photo (12,000,000 pixels), scale 3
		        // leaves 1,333,333 and scale 4 leaves 750,000, so the loop stops at 4.
		        while (options.outWidth * options.outHeight * (1/Math.pow(scale,2)) > IMAGE_MAX_SIZE) {
		            scale++;
		        }
		        Bitmap b = null;
		        in = cr.openInputStream(selectedImage);
		        if (scale > 1) {
		        	scale--;
			        // scale to max possible inSampleSize that still yields an image larger than target
		        	options = new BitmapFactory.Options();
		            // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 3
		            // decodes at half size. The exact target size comes from the resize below.
		            options.inSampleSize = scale;
		            b = BitmapFactory.decodeStream(in, null, options);

		            // resize to desired dimensions
		            int height = b.getHeight();
		            int width = b.getWidth();

		            // Fit to IMAGE_MAX_SIZE pixels while keeping the aspect ratio: y = sqrt(max /
		            // (w/h)), x = y * w/h. A 2000x1500 decode gives y = sqrt(1,200,000 / 1.333) ≈
		            // 948 and x ≈ 1264, which is about 1.2 million pixels.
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
				
				// A JPEG is stored byte for byte as the input file, so hiding works on that file's
				// own coefficients. Any other format is re-encoded from the downscaled bitmap as a
				// quality-100 JPEG.
				ImageProcessing recognizeImage = new ImageProcessing(imageBytes);
				
				if  (recognizeImage.isJpeg()) {
					if (!saveBytesToFile(imageBytes)) {
						return 0;
					}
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
					
					// Rotation only affects the preview bitmap. The stored input file keeps its
					// original pixels and EXIF tag.
					Matrix matrix = new Matrix();
					// rotation holds the EXIF code, not degrees. For codes not listed above,
					// rotationInDegrees stays 0, so the turn changes nothing.
					if (rotation != 0) {
					    matrix.preRotate(rotationInDegrees);
					}

					Bitmap adjustedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, true);
					image = adjustedBitmap;
				} else {
					if (!saveImageToFile(b)) {
						return 0;
					}
					image = b;
				}
				
				File path = getFilesDir();
				// Counted from the file just written under the input name, so this must stay after
				// saving. The count sets the capacity used by the progress bar. A zero count is
				// reported as an error in onPostExecute.
				int dcts = NativeMethods.computeUsableDCTCoefficientsLinkedList(path.getAbsolutePath() + "/" + configuration.getInFilename());
				configuration.setNumberOfDCTs(dcts);
				// Only the camera's temporary file is removed; cacheFile stays in the cache
				// directory.
				if (requestCode == RESULT_CAMERA_REQUEST) {
					myFile.delete();
				}
				
				return dcts;
			}  catch (Exception e) {
				return 0;
			}
		
		}
			
		@Override
		protected void onPostExecute(Integer result) {             
			// doInBackground itself returns only -3, 0 or the coefficient count. -1 and -2 can
			// arrive only as that count.
			if (result == -1)
			{
				dialog.dismiss();

				textView.setText("Error loading image!\nCannot access file.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));					
			}
			else if (result == -2)
			{
				dialog.dismiss();

				textView.setText("Error loading image!\nCannot create buffer.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));		
			}
			else if (result == -3)
			{
				dialog.dismiss();

				textView.setText("Error loading image!\nImage not chosen or taken.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));	
			}
			else if (result == 0 || result < -3)
			{
				dialog.dismiss();

				textView.setText("Error loading image!\nUnspecified problem.");
				textView.setBackgroundColor(Color.argb(178, 0, 0, 0));	
			} else {
				imageView.setImageBitmap(image);
				// Dismiss it
				dialog.dismiss();
				HideActivity.this.isFinishing();
				updateProgressBar();
			}
		}	
	}
	
	/** This is method for the easy alert message arrangement */
	private void showAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(HideActivity.this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		alert.show();
	}
	
	/** This is method that will chow dialog for password setting */
	private void showPasswordDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter password:");
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				configuration.setPassword(input.getText().toString());
				// Perform hiding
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
        // If the image was captured then store URI of the image
        if (capturedImageUri != null) {
        	savedInstanceState.putString(URI, capturedImageUri.toString());
        }
        // Save the text view value
        if (textView.getText() != null) {
        	savedInstanceState.putCharSequence(MESSAGE, textView.getText());
        }
        // Save configuration
        if (configuration != null) {
        	savedInstanceState.putParcelable(CONFIGURATION, configuration);
        }
        // Save save to library button and send email button status
        savedInstanceState.putBoolean("buttonShown", hidden);
        // Integer storing information about success of encoding
        savedInstanceState.putInt("success", success);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// After rotation the image is lost, so hand it to the recreated activity. The saved
		// state can't carry it: a bitmap of a megapixel is larger than a transaction may be.
		return image;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already built the views and the default configuration. The saved values
        // overwrite them, and onResume then shows the restored bitmap.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the removed picture
        image = (Bitmap) getLastNonConfigurationInstance();
        // Restore the taken picture URI
        if (savedInstanceState.containsKey(URI)) {
        	capturedImageUri = Uri.parse(savedInstanceState.getString(URI));
        }
        // Restore the text view value
        if (savedInstanceState.containsKey(MESSAGE)) {
        	textView.setText(savedInstanceState.getCharSequence(MESSAGE));
        	if (textView.getText().length() > 0) {
        		textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        	}
        }
        // Restore the configuration 
        if (savedInstanceState.containsKey(CONFIGURATION)) {
        	// Replaces the fresh configuration, keeping the coefficient count and filenames from
        	// before.
        	configuration = savedInstanceState.getParcelable(CONFIGURATION);
        }
        // Restore save to library button and send email button status
        if (savedInstanceState.containsKey("buttonShown")) {
        	hidden = savedInstanceState.getBoolean("buttonShown");
        	// The buttons start hidden in onCreate and are shown again only if hiding had
        	// succeeded.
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
