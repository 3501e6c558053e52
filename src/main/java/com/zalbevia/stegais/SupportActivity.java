/*
 * Shows the support screen with the same black, centred title bar and faint background as the info
 * screen. sendEmail serves as a view click handler and hands a prefilled e-mail draft to another
 * app.
 */
package com.zalbevia.stegais;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		View title = getWindow().findViewById(android.R.id.title);
		FrameLayout titlebar = (FrameLayout)title.getParent();
		titlebar.setBackgroundColor(Color.BLACK);
		TextView titletext = (TextView)titlebar.getChildAt(0);
		titletext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		Drawable myBackground = getResources().getDrawable(R.drawable.background);
		// An alpha of 30 out of 255 keeps the background faint behind the screen's content.
		myBackground.setAlpha(30);
		getWindow().setBackgroundDrawable(myBackground);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_support, menu);
		return true;
	}

	/**
	 * Starts an e-mail whose subject names the app and its version.
	 */
	public void sendEmail(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type targets e-mail clients; no recipient is set, so the user fills
		// in the address.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " "
				+ getString(R.string.stegais_version));
		startActivity(emailIntent);
	}

}
