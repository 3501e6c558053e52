/*
 * Runs the text-hiding and reveal screens together. hide picks a picture, types a message,
 * optionally answers the password dialog and saves the result to the library; reveal loads a file
 * and optionally answers the same kind of dialog. The tests cover the round trip with non-ASCII
 * text and the clipboard, which passwords reveal, and a camera photo that refuses a message that
 * is too long. HideRecordTest also uses the static reveal and shownText helpers.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HideRevealTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.useTestExecutor();
	}

	private static void enterPassword(String password) {
		// The password prompt is the latest alert dialog, and its custom view is read as the
		// EditText; the positive button submits it, and settle runs the work that starts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	/** Hides the message in the picture on HideActivity and saves it to the library. */
	private File hide(File picture, String message, String password) {
		HideActivity activity = Robolectric.buildActivity(HideActivity.class).setup().get();
		TestSupport.pick(activity, R.id.hideChooseImageButton, picture);
		((EditText) activity.findViewById(R.id.hideMessageEditText)).setText(message);
		((ToggleButton) activity.findViewById(R.id.hideProtectionSwitch)).setChecked(password != null);
		activity.findViewById(R.id.hideHideButton).performClick();
		TestSupport.settle();
		if (password != null) {
			enterPassword(password);
		}
		String shown = ((TextView) activity.findViewById(R.id.hideHidetextTextView)).getText().toString();
		assertTrue(shown, shown.startsWith("The message was hidden!"));

		// saveToLibrary asserts that exactly one picture ending in _image.jpg is in the library
		// folder.
		return TestSupport.saveToLibrary(activity, R.id.hideSaveToLibraryButton);
	}

	/**
	 * Left package-private and static so HideRecordTest can reveal its own saved pictures; a null
	 * password means protection stays off.
	 */
	static RevealActivity reveal(File picture, String password) {
		RevealActivity activity = Robolectric.buildActivity(RevealActivity.class).setup().get();
		TestSupport.pick(activity, R.id.revealChooseImageButton, picture);
		((ToggleButton) activity.findViewById(R.id.revealProtectionSwitch)).setChecked(password != null);
		activity.findViewById(R.id.revealRevealbutton).performClick();
		TestSupport.settle();
		if (password != null) {
			enterPassword(password);
		}
		return activity;
	}

	static String shownText(RevealActivity activity) {
		return ((TextView) activity.findViewById(R.id.revealRevealedTextView)).getText().toString();
	}

	@Test
	public void hiddenTextIsRevealedAndCopied() throws Exception {
		File picture = TestSupport.jpeg(folder.getRoot(), "photo.jpg", 160, 120, BufferedImage.TYPE_INT_RGB);
		File saved = hide(picture, "Meet me at noon, ünder the clock.", null);

		RevealActivity activity = reveal(saved, null);
		// The ü checks that characters outside ASCII survive both hiding and revealing.
		assertEquals("Meet me at noon, ünder the clock.", shownText(activity));
		activity.findViewById(R.id.revealCopyButton).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Meet me at noon, ünder the clock.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void onlyTheRightPasswordRevealsAndAPlainPhotoRevealsNothing() throws Exception {
		File picture = TestSupport.jpeg(folder.getRoot(), "photo.jpg", 160, 120, BufferedImage.TYPE_INT_RGB);
		File saved = hide(picture, "protected words", "open sesame");

		assertEquals("protected words", shownText(reveal(saved, "open sesame")));
		// A wrong password, no password, and the original photo that never held a message all end
		// in the same refusal text.
		assertTrue(shownText(reveal(saved, "wrong guess")).startsWith("The message wasn't revealed!"));
		assertTrue(shownText(reveal(saved, null)).startsWith("The message wasn't revealed!"));
		assertTrue(shownText(reveal(picture, null)).startsWith("The message wasn't revealed!"));
	}

	@Test
	public void takenPhotoLoadsAndRefusesTooLongMessage() throws Exception {
		// A 32 × 32 photo is small; the message built below is 400 × 9 = 3600 characters, which
		// the assertions expect to be more than it can hold.
		File photo = TestSupport.jpeg(folder.getRoot(), "camera.jpg", 32, 32, BufferedImage.TYPE_INT_RGB);
		HideActivity activity = Robolectric.buildActivity(HideActivity.class).setup().get();
		TestSupport.takePhoto(activity, R.id.hideTakePhotoButton, photo);
		TextView shown = (TextView) activity.findViewById(R.id.hideHidetextTextView);
		// Loading the photo leaves the status line empty; the too-long text only appears once a
		// message is typed.
		assertEquals("", shown.getText().toString());

		StringBuilder message = new StringBuilder();
		for (int i = 0; i < 400; i++) {
			message.append("too long ");
		}
		((EditText) activity.findViewById(R.id.hideMessageEditText)).setText(message);
		// The progress bar is expected at exactly 100, even though the message is longer than the
		// photo can hold.
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.hideProgressBar)).getProgress());
		assertTrue(shown.getText().toString().startsWith("The message you entered is too long"));

		activity.findViewById(R.id.hideHideButton).performClick();
		TestSupport.settle();
		// Pressing Hide anyway still ends in the refusal text after the background work settles.
		assertEquals("The message wasn't hidden!", shown.getText().toString());
	}
}
