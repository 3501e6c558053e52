/*
 * Drives the voice-hiding screen from start to end: setUp picks a picture, and the test fakes a
 * recording by writing bytes into the file the screen reads. It then hides the recording, saves
 * the result to the library and reveals it through HideRevealTest's helpers. The revealed bytes
 * must match, and the play and stop buttons must take turns.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HideRecordTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HideRecordActivity activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks go to the paused executor, so TestSupport.settle can run them to their end;
		// this must come before any click that starts background work.
		TestSupport.useTestExecutor();
		activity = Robolectric.buildActivity(HideRecordActivity.class).setup().get();
		File picture = TestSupport.jpeg(folder.getRoot(), "photo.jpg", 160, 120, BufferedImage.TYPE_INT_RGB);
		TestSupport.pick(activity, R.id.hideVoiceChooseImageButton, picture);
	}

	@Test
	public void recordedVoiceIsHiddenAndRevealed() throws Exception {
		activity.findViewById(R.id.hideVoiceRecordButton).performClick();
		assertTrue(activity.findViewById(R.id.hideVoiceStopButton).isEnabled());
		activity.findViewById(R.id.hideVoiceStopButton).performClick();
		// The host's recorder writes no sound: the test speaks into the file instead.
		byte[] voice = new byte[300];
		// A fixed seed keeps the 300 bytes the same on every run, so a failure can be replayed.
		new Random(7).nextBytes(voice);
		Files.write(activity.getFileStreamPath("sound.aac").toPath(), voice);

		activity.findViewById(R.id.hideVoiceHideButton).performClick();
		TestSupport.settle();
		String shown = ((TextView) activity.findViewById(R.id.hideVoiceHidetextTextView)).getText().toString();
		assertTrue(shown, shown.startsWith("The message was hidden!"));
		File saved = TestSupport.saveToLibrary(activity, R.id.hideVoiceSaveToLibraryButton);

		RevealActivity reveal = HideRevealTest.reveal(saved, null);
		assertTrue(HideRevealTest.shownText(reveal).startsWith("Voice message revealed!"));
		File sound = new File(Environment.getExternalStorageDirectory(), "stegais/sound.aac");
		// Byte equality with the file on external storage shows that the voice passed through the
		// JPEG unchanged.
		assertArrayEquals(voice, Files.readAllBytes(sound.toPath()));

		// Robolectric's media player needs info registered for a data source before it can play
		// it; here that is a 1000 ms length with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		reveal.findViewById(R.id.revealPlayButton).performClick();
		assertFalse(reveal.findViewById(R.id.revealPlayButton).isEnabled());
		assertTrue(reveal.findViewById(R.id.revealStopButton).isEnabled());
		reveal.findViewById(R.id.revealStopButton).performClick();
		assertTrue(reveal.findViewById(R.id.revealPlayButton).isEnabled());
		assertFalse(reveal.findViewById(R.id.revealStopButton).isEnabled());
	}

	@Test
	public void hidingWithoutRecordingShowsAlert() {
		// The picture was already picked in setUp, so this alert is about the missing recording,
		// not a missing image.
		activity.findViewById(R.id.hideVoiceHideButton).performClick();
		assertEquals("There is no recording.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
