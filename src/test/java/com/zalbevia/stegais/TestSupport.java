package com.zalbevia.stegais;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays the gallery and the camera, and runs the screens' AsyncTasks to their end. */
final class TestSupport {

	private static final PausedExecutorService executor = new PausedExecutorService();

	private TestSupport() {}

	static void useTestExecutor() {
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs background work and the main looper until neither has anything left. */
	static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a noisy JPEG, so that many of its coefficients are usable. */
	static File jpeg(File dir, String name, int width, int height, int type) throws IOException {
		BufferedImage image = new BufferedImage(width, height, type);
		Random random = new Random(width * 31 + height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, random.nextInt(0x1000000));
			}
		}
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Presses the button that opens the gallery and answers with the given file. */
	static void pick(Activity activity, int buttonId, File file) {
		activity.findViewById(buttonId).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
	}

	/**
	 * The device's media store, which turns the camera's file:// output into a content URI for
	 * apps that target an old SDK; this one scans nothing and hands the file URI back.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Presses the button that opens the camera, which writes the given photo where it is asked to. */
	static void takePhoto(Activity activity, int buttonId, File photo) throws IOException {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		activity.findViewById(buttonId).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(photo.toPath(), new File(output.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
		settle();
	}

	/** Presses Save to library and gives the one picture saved under the stegais folder. */
	static File saveToLibrary(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		File library = new File(Environment.getExternalStorageDirectory(), "stegais");
		File[] saved = library.listFiles((dir, name) -> name.endsWith("_image.jpg"));
		assertEquals(1, saved.length);
		return saved[0];
	}
}
