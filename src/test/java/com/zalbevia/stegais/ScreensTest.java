/*
 * Covers the other screens: the info screen's counts and capacity, the share chooser forwarding an
 * image, rotation keeping a large photo while the saved state stays small, the storage check on
 * reveal, the reading screens' menus and the support email. start builds a screen from an intent
 * and settles it; started clicks a button and checks which screen the next started intent names.
 * Chaining the two follows a button press to the screen it opens, so that screen's own handling of
 * the intent is tested.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		TestSupport.useTestExecutor();
	}

	/**
	 * Settling after setup lets images passed in the intent finish loading before the test reads
	 * the views.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.settle();
		return activity;
	}

	private static Intent started(Activity activity, int buttonId, Class<?> expected) {
		activity.findViewById(buttonId).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void infoShowsCountsAndCapacityOrSaysItIsNoJpeg() throws Exception {
		File gray = TestSupport.jpeg(folder.getRoot(), "gray.jpg", 64, 48, BufferedImage.TYPE_BYTE_GRAY);
		// The expected usable count comes from the same native call, so only the formatting and
		// the capacity formula are under test here.
		int usable = NativeMethods.computeUsableDCTCoefficients(gray.getPath());
		InfoActivity activity = start(InfoActivity.class, null);
		TextView info = (TextView) activity.findViewById(R.id.infoInfoTextView);
		TestSupport.pick(activity, R.id.infoChooseImageButton, gray);
		// 3072 is 64 × 48, one coefficient per pixel of the single gray component. Capacity is
		// usable / 8 − 5, so for example 2000 usable coefficients give 250 − 5 = 245 bytes.
		assertEquals("Number of DCT coefficients: 3072\nUsable DCT coefficients: " + usable
				+ "\nThe image can hide up to " + (usable / 8 - 5) + " bytes.", info.getText().toString());

		File text = folder.newFile("note.txt");
		Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
		// A text file picked as an image must give the not-a-JPEG message.
		TestSupport.pick(activity, R.id.infoChooseImageButton, text);
		assertTrue(info.getText().toString().startsWith("The chosen image is not a JPEG image."));
	}

	@Test
	public void sharedImageIsForwardedToEachScreenThatLoadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = TestSupport.jpeg(folder.getRoot(), "shared.jpg", 64, 64, BufferedImage.TYPE_INT_RGB);
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		IntentFilterActivity chooser = start(IntentFilterActivity.class, share);

		Activity info = start(InfoActivity.class, started(chooser, R.id.intentFilerImageAnalysisButton, InfoActivity.class));
		String analysed = ((TextView) info.findViewById(R.id.infoInfoTextView)).getText().toString();
		// For a 64 × 64 color picture, 6144 is 1.5 times its 4096 pixels, more than the one per
		// pixel of the gray case, because the color components add coefficients.
		assertTrue(analysed, analysed.startsWith("Number of DCT coefficients: 6144"));
		Activity reveal = start(RevealActivity.class, started(chooser, R.id.intentFilerRevealMessageButton, RevealActivity.class));
		assertNotNull(((ImageView) reveal.findViewById(R.id.revealImageView)).getDrawable());
		// The same chooser is reused for each button, since started takes the next started intent
		// after every click.
		Activity hide = start(HideActivity.class, started(chooser, R.id.intentFilerHideTextButton, HideActivity.class));
		assertNotNull(((ImageView) hide.findViewById(R.id.hideImageView)).getDrawable());
		Activity voice = start(HideRecordActivity.class, started(chooser, R.id.intentFilerHideVoiceButton, HideRecordActivity.class));
		assertNotNull(((ImageView) voice.findViewById(R.id.hideVoiceImageView)).getDrawable());
	}

	@Test
	public void rotationKeepsTheLoadedPhotoWhileTheSavedStateStaysSmall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 1200 × 900 bitmap at four bytes per pixel is 4,320,000 bytes, over four times the
		// limit checked below, so the bundle cannot carry those pixels whole.
		File photo = TestSupport.jpeg(folder.getRoot(), "megapixel.jpg", 1200, 900, BufferedImage.TYPE_INT_RGB);
		// These three arrays are read by the same index, so they must keep the same length and
		// order.
		Class<?>[] screens = { HideActivity.class, RevealActivity.class, HideRecordActivity.class, HideImageActivity.class };
		int[] choose = { R.id.hideChooseImageButton, R.id.revealChooseImageButton, R.id.hideVoiceChooseImageButton, R.id.hideImageChooseImageButton };
		int[] views = { R.id.hideImageView, R.id.revealImageView, R.id.hideVoiceImageView, R.id.hideImageImageView };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screens[i]).setup();
			TestSupport.pick(controller.get(), choose[i], photo);
			Bundle state = new Bundle();
			controller.saveInstanceState(state);
			Parcel parcel = Parcel.obtain();
			// Flattening the saved state into a Parcel gives the size that would cross the binder;
			// recycle then returns the Parcel to its pool.
			state.writeToParcel(parcel, 0);
			// A binder transaction holds at most 1 MB
			assertTrue(screens[i] + ": " + parcel.dataSize(), parcel.dataSize() < 1024 * 1024);
			parcel.recycle();

			// recreate runs the configuration-change cycle, and the new view must still show the
			// picture at its full 1200-pixel width.
			controller.recreate();
			ImageView shown = (ImageView) controller.get().findViewById(views[i]);
			assertEquals(1200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void shareWithStorageRemovedCannotReveal() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The share carries no stream; the test expects the storage alert as soon as Reveal is
		// pressed.
		IntentFilterActivity chooser = start(IntentFilterActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg"));
		chooser.findViewById(R.id.intentFilerRevealMessageButton).performClick();
		assertEquals("External storage not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void mainScreenOpensReadingScreensWithTheirSettingsMenu() {
		MainActivity main = start(MainActivity.class, null);
		int[] buttons = { R.id.mainAboutButton, R.id.mainSupportButton, R.id.mainIInformationButton, R.id.mainPrivacyPolicyButton };
		Class<?>[] screens = { AboutActivity.class, SupportActivity.class, IInformationActivity.class, PrivacyPolicyActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Intent intent = started(main, buttons[i], screens[i]);
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) screens[i], intent);
			// A RoboMenu lets the options menu be filled and searched without showing an action
			// bar.
			RoboMenu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
		}
	}

	@Test
	public void supportButtonStartsAnEmail() {
		SupportActivity support = start(SupportActivity.class, null);
		support.findViewById(R.id.supportEmailButton).performClick();
		Intent email = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The subject is compared as a literal string, so this line must change whenever the app's
		// subject text changes.
		assertEquals("Stegais Version 1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
