/*
 * Runs on Robolectric and checks the native DCT routines, the message header parser and the
 * pixel-based hider. The native tests depend on call order: the linked-list counter builds a list,
 * and both the size queries and shuffleArrayOfDCTs act on whatever list the latest call left.
 * Hiding and revealing succeed only when the list was shuffled with the same password before each
 * step.
 */
package com.zalbevia.stegais;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void countsAndListSizesAgree() throws Exception {
		File gray = TestSupport.jpeg(folder.getRoot(), "gray.jpg", 64, 48, BufferedImage.TYPE_BYTE_GRAY);
		// A 64 x 48 grayscale image has 8 x 6 blocks of 8 x 8 pixels, each with 64 coefficients,
		// giving 3072.
		assertEquals(8 * 6 * 64, NativeMethods.computeNumberOfDCTS(gray.getPath()));
		int usable = NativeMethods.computeUsableDCTCoefficients(gray.getPath());
		// The three usable counts must agree, and getSizeOfLinkedList takes no path, so it reports
		// on the list built just before.
		assertEquals(usable, NativeMethods.computeUsableDCTCoefficientsLinkedList(gray.getPath()));
		assertEquals(usable, NativeMethods.getSizeOfLinkedList());
		Configuration configuration = new Configuration();
		configuration.setPassword("any");
		assertEquals(usable, configuration.shuffleArrayOfDCTs());
		assertEquals(usable, NativeMethods.getSizeOfShuffledLinkedList());

		File text = folder.newFile("note.txt");
		Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
		// For input that is not a JPEG, each counter returns -1 and reveal returns an empty array
		// instead of throwing.
		assertEquals(-1, NativeMethods.computeNumberOfDCTS(text.getPath()));
		assertEquals(-1, NativeMethods.computeUsableDCTCoefficients(text.getPath()));
		assertEquals(-1, NativeMethods.computeUsableDCTCoefficientsLinkedList(text.getPath()));
		assertEquals(0, NativeMethods.revealFromDCTCoefficientsLinkedList(text.getPath()).length);
	}

	@Test
	public void onlyTheSameSeedReadsTheBitsBack() throws Exception {
		File in = TestSupport.jpeg(folder.getRoot(), "in.jpg", 64, 64, BufferedImage.TYPE_INT_RGB);
		File out = new File(folder.getRoot(), "out.jpg");
		byte[] message = "seeded order".getBytes(StandardCharsets.UTF_8);
		int usable = NativeMethods.computeUsableDCTCoefficientsLinkedList(in.getPath());
		Configuration configuration = new Configuration();
		configuration.setPassword("first");
		configuration.shuffleArrayOfDCTs();
		// A return value of 1 signals that the message was embedded and written to out.
		assertEquals(1, NativeMethods.hideToDCTCoefficientsLinkedList(in.getPath(), out.getPath(), message));

		assertEquals(usable, NativeMethods.computeUsableDCTCoefficientsLinkedList(out.getPath()));
		// Counting out rebuilt the list in its unshuffled order, so it must be shuffled again; the
		// same password reproduces the order used when hiding.
		configuration.shuffleArrayOfDCTs();
		byte[] revealed = NativeMethods.revealFromDCTCoefficientsLinkedList(out.getPath());
		// The revealed array can be longer than the message, so only its prefix is compared.
		assertArrayEquals(message, Arrays.copyOf(revealed, message.length));
		configuration.setPassword("second");
		configuration.shuffleArrayOfDCTs();
		revealed = NativeMethods.revealFromDCTCoefficientsLinkedList(out.getPath());
		assertFalse(Arrays.equals(message, Arrays.copyOf(revealed, message.length)));
	}

	@Test
	public void revealRejectsImpossibleLengthsAndTypes() {
		// The first four bytes hold a length and the fifth a type; each case breaks one rule:
		// all-0xFF bytes give a negative length, tooLong claims more payload than the two bytes
		// present, and unknownType uses an unrecognised type byte.
		byte[] negative = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 't', 1, 2 };
		byte[] tooLong = { 3, 0, 0, 0, 't', 1, 2 };
		byte[] unknownType = { 2, 0, 0, 0, 'x', 1, 2 };
		assertNull(new MessageProcessing(negative).revealMessage());
		assertNull(new MessageProcessing(tooLong).revealMessage());
		assertNull(new MessageProcessing(unknownType).revealMessage());
		assertNull(new MessageProcessing(new byte[0]).revealMessage());
	}

	@Test
	public void pixelHiderRevealsTheTextEvenInWhite() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Opaque white puts every channel at its maximum, so the hider must still work where no
		// value can be raised.
		bitmap.eraseColor(0xFFFFFFFF);
		Bitmap hidden = new Steganography(bitmap).hideMessage("pixels keep secrets");
		assertEquals("pixels keep secrets", new Steganography(hidden).revealMessage());
	}
}
