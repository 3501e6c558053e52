/*
 * Drives HideImageActivity through Robolectric. setUp mounts external storage, installs the test
 * executor, builds the activity and picks a 320 x 240 carrier JPEG before each test. The first
 * test hides a 256 x 192 picture, saves the result and reveals it through the reveal screen,
 * checking that the picture was scaled down by a whole factor. The second test checks that hiding
 * with no picture chosen only shows an alert.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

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
public class HideImageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HideImageActivity activity;

	@Before
	public void setUp() throws Exception {
		// Storage must report as mounted for the save-to-library steps to write their files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.useTestExecutor();
		activity = Robolectric.buildActivity(HideImageActivity.class).setup().get();
		File carrier = TestSupport.jpeg(folder.getRoot(), "carrier.jpg", 320, 240, BufferedImage.TYPE_INT_RGB);
		TestSupport.pick(activity, R.id.hideImageChooseImageButton, carrier);
	}

	@Test
	public void pictureIsScaledDownHiddenAndRevealed() throws Exception {
		File picture = TestSupport.jpeg(folder.getRoot(), "picture.jpg", 256, 192, BufferedImage.TYPE_INT_RGB);
		TestSupport.pick(activity, R.id.hideImageChooseCoverImageButton, picture);
		assertTrue(((ImageView) activity.findViewById(R.id.hideImageCoverView)).getDrawable() instanceof BitmapDrawable);

		activity.findViewById(R.id.hideImageHideButton).performClick();
		TestSupport.settle();
		String shown = ((TextView) activity.findViewById(R.id.hideImageHidetextTextView)).getText().toString();
		// The shown text is passed as the failure message, so a failing run prints what the screen
		// actually said.
		assertTrue(shown, shown.startsWith("The message was hidden!"));
		File saved = TestSupport.saveToLibrary(activity, R.id.hideImageSaveToLibraryButton);
		File moved = new File(folder.getRoot(), "saved.jpg");
		// The saved file is moved into the temporary folder before it is revealed; renameTo
		// returns false if the move fails.
		assertTrue(saved.renameTo(moved));

		RevealActivity reveal = HideRevealTest.reveal(moved, null);
		Bitmap revealed = ((BitmapDrawable) ((ImageView) reveal.findViewById(R.id.revealImageView)).getDrawable()).getBitmap();
		// The width must divide 256 exactly and the height must shrink by the same factor: a width
		// of 128 gives a factor of 2 and a height of 192 / 2 = 96, a width of 64 gives 4 and 48.
		assertTrue(revealed.getWidth() < 256);
		assertEquals(0, 256 % revealed.getWidth());
		assertEquals(192 / (256 / revealed.getWidth()), revealed.getHeight());

		File library = TestSupport.saveToLibrary(reveal, R.id.revealSaveImageButton);
		// The copy saved from the reveal screen must keep the revealed picture's width.
		assertEquals(revealed.getWidth(), BitmapFactory.decodeFile(library.getPath()).getWidth());
	}

	@Test
	public void hidingWithoutPictureShowsAlert() {
		// The carrier from setUp is chosen, but no cover picture is, so hiding must stop at the
		// alert.
		activity.findViewById(R.id.hideImageHideButton).performClick();
		assertEquals("There is no picture to hide selected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
