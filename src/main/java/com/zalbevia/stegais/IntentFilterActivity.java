/*
 * Receives an intent from another app and lets the user choose where to send it. Each button
 * handler retargets that same intent at an analysis, reveal, hide-text or hide-voice screen and
 * starts it, so the incoming data and extras travel on unchanged. onCreate stores the intent and
 * records the external storage state once. The reveal and hide handlers read those flags and show
 * an alert instead of navigating when storage is missing or read-only.
 */
package com.zalbevia.stegais;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

// Intent filter activity. This is to manage received intents.
public class IntentFilterActivity extends Activity {
	// Received intent, forwarded to the selected activity.
	private Intent receivedIntent = null;
	
	/**
	 * These flags are set only in onCreate, from the storage state at that moment; later mounts or
	 * unmounts are not seen until the activity is recreated.
	 */
	private boolean externalStorageAvailable = false;
	private boolean externalStorageWriteable = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intentfilter);

        View title = getWindow().findViewById(android.R.id.title);
        FrameLayout titlebar = (FrameLayout)title.getParent();
        titlebar.setBackgroundColor(Color.BLACK);
        TextView titletext = (TextView)titlebar.getChildAt(0);
        titletext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
 
		Drawable myBackground = getResources().getDrawable(R.drawable.background);
		myBackground.setAlpha(30);
		getWindow().setBackgroundDrawable(myBackground);

        // Get the intent.
        receivedIntent = getIntent();


		// Check for external storage availability.
		String storageState = Environment.getExternalStorageState();						
		// There are three outcomes: mounted sets both flags true, read-only mounted gives
		// available but not writeable, and any other state clears both.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			externalStorageAvailable = externalStorageWriteable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} 
		else {
			externalStorageAvailable = externalStorageWriteable = false;
		} 
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_about, menu);
        return true;
    }

    /*
     * Methods to go to selected activities regards the Intent. 
     */
    public void goToImageAnalysis(View v) {
    	// Set intent to InfoActivity which will display information about JPEG image - number of usable DCTs.
    	receivedIntent.setClass(this, InfoActivity.class);
    	// This handler has no storage check, so analysis opens even when external storage is
    	// unavailable.
    	startActivity(receivedIntent);
    }

    public void goToRevealMessage(View v) {
		// Storage must be both mounted and writeable. The outer test reports a missing medium, the
		// inner one a read-only medium.
		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
		    	receivedIntent.setClass(this, RevealActivity.class);
		    	startActivity(receivedIntent);
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}		
    }

    public void goToHideText(View v) {
		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
		    	receivedIntent.setClass(this, HideActivity.class);
		    	startActivity(receivedIntent);
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}
    }

    public void goToHideVoice(View v) {
		// This is available only from API level 10 (2.3.3)... 
		if (Build.VERSION.SDK_INT < 10) {
			// The version check runs first and returns, so on API levels below 10 the storage
			// alerts are never reached.
			showAlert("Error!", "This is only available with Android from version 2.3.3+.");
			return;
		}

		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
		    	receivedIntent.setClass(this, HideRecordActivity.class);
		    	startActivity(receivedIntent);
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}
    }
    
    
    /**
     * The neutral button has no listener, so pressing OK only dismisses the dialog.
     */
    private void showAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		alert.show();
    }
    

}
