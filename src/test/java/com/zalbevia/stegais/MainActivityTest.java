/*
 * Checks that the main screen's Hide button depends on the external storage state: when mounted it
 * starts HideActivity, and when removed it shows an alert.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void hideButtonStartsHideWithStorageMounted() {
		// There is no setUp, so each test sets the storage state itself before the activity is
		// built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.mainHideButton).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HideActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void hideButtonAlertsWithStorageRemoved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.mainHideButton).performClick();
		// Robolectric keeps the latest dialog shown, so the test needs no reference to the alert
		// from the activity.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("External storage not available.", shadowOf(alert).getMessage());
	}
}
