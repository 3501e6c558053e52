/*
 * Runs the home screen: it styles the title bar and background, records the external storage state
 * once in onCreate, and exposes click handlers that open other screens with fresh, empty intents.
 * Hide, hide-voice, hide-image and reveal need writeable external storage and otherwise show an
 * alert. Hide-voice and hide-image also need API level 10 or later. The about, information,
 * support, info and privacy policy screens open unconditionally.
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

public class MainActivity extends Activity {

	/**
	 * Both flags are fixed in onCreate; a storage change while this activity lives is not
	 * reflected until it is recreated.
	 */
	private boolean externalStorageAvailable = false;
	private boolean externalStorageWriteable = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// This relies on the title view's parent being a FrameLayout whose first child is the
		// title TextView.
		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout)title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titletext = (TextView)titlebar.getChildAt(0);
		titletext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		Drawable myBackground = getResources().getDrawable(R.drawable.background);
		// An alpha of 30 out of 255 makes the background roughly 12% opaque.
		myBackground.setAlpha(30);
		getWindow().setBackgroundDrawable(myBackground);
				
		
		// Check for external storage availability.
		String storageState = Environment.getExternalStorageState();						
		// Read-only media counts as available but not writeable, which the handlers report as a
		// permission error rather than as a missing medium.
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	// OnClick functions which are started when button is pressed to reveal, hide, about or go to Support.
    public void goToHide(View v) {
		// This is a nested test, so a missing medium and a read-only one produce different alerts.
		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
				startActivity(new Intent(this, HideActivity.class));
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
			// The version is checked before storage, so older devices see only the version alert.
			showAlert("Error!", "This is only available with Android from version 2.3.3+.");
			return;
		}

		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
				startActivity(new Intent(this, HideRecordActivity.class));
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}
    }

    public void goToHideImage(View v) {
		// This is available only from API level 10 (2.3.3)... 
		if (Build.VERSION.SDK_INT < 10) {
			showAlert("Error!", "This is only available with Android from version 2.3.3+.");
			return;
		}

		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
				// The screen starts with a new intent carrying no data, unlike the intent-filter
				// screen, which forwards the intent it received.
				startActivity(new Intent(this, HideImageActivity.class));
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}
    }

    public void goToReveal(View v) {
		if (externalStorageAvailable) {
			if(externalStorageWriteable) {
				// Reveal is gated the same way as hiding: writeable external storage is required.
				startActivity(new Intent(this, RevealActivity.class));
			}
			else {
				showAlert("Error!", "External storage permission denied.");
			}
		}
		else {
			showAlert("Error!", "External storage not available.");
		}
    }


    public void goToAbout(View v) {
		// These navigation targets need neither storage nor a minimum API level.
		startActivity(new Intent(this, AboutActivity.class));
    }


	public void goToIInformation(View v) {
        startActivity(new Intent(this, IInformationActivity.class));
	}
	
    public void goToSupport(View v) {
		startActivity(new Intent(this, SupportActivity.class));
    }
    
    
    
    public void goToInfo(View v) {
		startActivity(new Intent(this, InfoActivity.class));
	}
	
    public void goToPrivacyPolicy(View v) {
    	startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    private void showAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton("OK", null);
		// OK has no listener, so it just dismisses the alert and the current screen stays open.
		alert.show();
    }

}
