package com.zalbevia.stegais;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Holds either a Bitmap or raw bytes, depending on the constructor. prepareImage uses only the
 * Bitmap, isJpeg only the bytes. Failures set errorMessage.
 */
public class ImageProcessing {
	
	Bitmap imageToProcess = null;
	String errorMessage = null;
	byte[] myImageBytes = null;
	
	public ImageProcessing(Bitmap image) {
		this.imageToProcess = image;
	}
	
	public ImageProcessing(byte[] imageBytes) {
		this.myImageBytes = imageBytes;
	}
	
	// Prepare new ARGB_8888 image for display. Pixels of a source without alpha channel get alpha 255.
	public Bitmap prepareImage() {
		int color = 0;
		int alpha = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		
		if(imageToProcess == null) {
			errorMessage = "The image to process is not initialized!";
			return null;
		}
		
		int imageWidth = imageToProcess.getWidth();
		int imageHeight = imageToProcess.getHeight();

		Bitmap imageToReturn = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		imageToReturn.setHasAlpha(true);
		
		// Copy each pixel; keep its alpha if the source has one, otherwise use 255 - 100% of opacity.
		for(int x = 0; x < imageWidth; x++) {
			for(int y = 0; y < imageHeight; y++) {
				color = imageToProcess.getPixel(x,y);
				// hasAlpha belongs to the whole source bitmap, so every pixel takes the same
				// branch.
				if(imageToProcess.hasAlpha()) {
					alpha = Color.alpha(color);
					red = Color.red(color);
					green = Color.green(color);
					blue = Color.blue(color);
					color = Color.argb(alpha, red, green, blue);
				}
				else {
					alpha = 255;
					red = Color.red(color);
					green = Color.green(color);
					blue = Color.blue(color);
					color = Color.argb(alpha, red, green, blue);
				}
				
				imageToReturn.setPixel(x, y, color);
			}
		}
		
		// Returns null with errorMessage unless the result has alpha and is ARGB_8888.
		Bitmap.Config imageToReturnConfig = imageToReturn.getConfig();
		boolean hasAlpha = imageToReturn.hasAlpha();
		if(!hasAlpha) {
			errorMessage = "Prepared image has no alpha channel!";
			return null;
		}
		if(imageToReturnConfig != Bitmap.Config.ARGB_8888) {
			errorMessage = "Prepared image has different values than ARGB8888!";
			return null;
		}
		
		return imageToReturn;
	}

	/**
	 * Checks only the first three bytes, FF D8 FF. Returns false when the object was built without
	 * bytes or with fewer than three.
	 */
	public boolean isJpeg() {
		boolean onlyFFD8FF = false;
		if(myImageBytes != null && myImageBytes.length >= 3) {
			byte byte1 = myImageBytes[0]; // 0xFF
			byte byte2 = myImageBytes[1]; // 0xD8
			byte byte3 = myImageBytes[2]; // 0xFF

			if(byte1 == (byte)0xFF && byte2 == (byte)0xD8 && byte3 == (byte)0xFF) {
				onlyFFD8FF = true;
			}
		}
		
		return onlyFFD8FF;
	}

}
