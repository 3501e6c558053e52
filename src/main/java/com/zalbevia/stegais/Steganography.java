/*
 * Hides UTF-8 text in the least significant bits of a bitmap's red, green and blue channels, and
 * reads it back. Pixels are walked row by row, three channel values per pixel, through a shared
 * cursor (x, y, color, pixel) that initialize() must reset before each pass. The embedded layout
 * is a 32-bit big-endian byte length, then an 8-bit type marker, then the message bytes, each most
 * significant bit first. hideMessage writes that layout, revealMessage parses it, and
 * getFirstValues dumps the 40 header bits; failures return null and leave a text in errorMessage.
 */
package com.zalbevia.stegais;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Steganography {
    /**
     * Cursor column; initialize() sets it to -1 so the first getNextPixel() lands on column 0.
     */
    int x;
    int y = 0;
    Bitmap image = null;
    /**
     * Channel cursor: -1 means no pixel loaded yet; after getNextValue() returns, 1, 2 or 3 names
     * the red, green or blue channel just read, which setActualColor() writes.
     */
    int color = -1;
    int pixel = -1;
    String errorMessage = null;

    /**
     * The bitmap is not copied: hideMessage changes its pixels directly, so it must be mutable or
     * setPixel throws.
     */
    public Steganography(Bitmap bitmap) {
        System.loadLibrary("hello-jni");
        this.image = bitmap;
    }

    public Bitmap hideMessage(String message) {
        try {
            initialize();
            // Capacity in bytes, counted at one bit per pixel minus five header bytes; for
            // 100x100, 10000 / 8 - 4 - 1 = 1245 bytes.
            int maxLength = (((this.image.getWidth() * this.image.getHeight()) / 8) - 4) - 1;
            byte[] messageBytes = message.getBytes("UTF-8");
            int actByte;
            int actBit;
            if (messageBytes.length <= maxLength) {
                // 32-bit big-endian length header
                byte[] bytesLength = ByteBuffer.allocate(4).putInt(messageBytes.length).array();
                
                for (int i = 0; i < 4; i++) {
                	actByte = bytesLength[i];
                    for (int j = 0; j < 8; j++) {
                        actBit = (actByte >>> (7 - j)) & 1;
                        
                        int newValue = getNextValue();
                        if (newValue == -1) {
                            this.errorMessage = "Wrong color value -1 on header!";
                            return null;
                        }
                        // Only the parity of each channel is made to carry the bit, and values
                        // move down except 0, which goes up to 1: for bit 1, 200 becomes 199 and 0
                        // becomes 1; for bit 0, 201 becomes 200.
                        if (actBit == 0) {
                            if (newValue % 2 == 1) {
                                setActualColor(newValue - 1);
                            }
                        }
                        else if (newValue == 0) {
                            setActualColor(newValue + 1);
                        }
                        else if (newValue % 2 == 0) {
                            setActualColor(newValue - 1);
                        }
                    }
                }
                
                // 8-bit type marker (116) identifying a text message
                String actString = "01110100";
                for (int i = 0; i < 8; i++) {
                	int newValue = getNextValue();
                    if (newValue == -1) {
                        this.errorMessage = "Wrong color value -1 on type!";
                        return null;
                    }
                    if (actString.charAt(i) == '0') {
                        if (newValue % 2 == 1) {
                            setActualColor(newValue - 1);
                        }
                    }
                    else if (newValue == 0) {
                        setActualColor(newValue + 1);
                    }
                    else if (newValue % 2 == 0) {
                        setActualColor(newValue - 1);
                    }
                }
                
                // A -1 here means the pixels ran out mid-message; the pixels already written stay
                // changed in the returned-null case.
                for (int j = 0; j < messageBytes.length; j++) {
                	actByte = messageBytes[j];
                    for (int k = 0; k < 8; k++) {
                        actBit = (actByte >>> (7 - k)) & 1;
                        int newValue = getNextValue();
                        if (newValue == -1) {
                            this.errorMessage = "Wrong color value -1 on message!";
                            return null;
                        }
                        if (actBit == 0) {
                            if (newValue % 2 == 1) {
                                setActualColor(newValue - 1);
                            }
                        }
                        else if (newValue == 0) {
                            setActualColor(newValue + 1);
                        }
                        else if (newValue % 2 == 0) {
                            setActualColor(newValue - 1);
                        }
                    }
                }
                // The same bitmap passed to the constructor, now carrying the message.
                return this.image;
            }
            this.errorMessage = "The image size is not sufficient for the message";
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.errorMessage = "Something goes wrong!";
        }
        return null;
    }

    public String revealMessage() {
        String message = null;
        initialize();
        double messageLength = 0.0d;
        // Past the last row getNextValue() returns -1, and -1 % 2 is -1 in Java, so such slots
        // read as 0 bits.
        for (int i = 0; i < 32; i++) {
        	int actValue = getNextValue();
            if (actValue % 2 == 1) {
                messageLength += Math.pow(2.0d, 31 - i);
            }
        }
        // Limit at three bits per pixel after the 14 header pixels; for 100x100, (9986 * 3) / 8 =
        // 3744 bytes.
        if (messageLength > ((((this.image.getWidth() * this.image.getHeight()) - 14) * 3) / 8)) {
            this.errorMessage = "The message is not supported!";
            return null;
        }
        
        double type = 0.0d;
        for (int i = 0; i < 8; i++) {
            int actValue = getNextValue();
            if (actValue % 2 == 1) {
                type += Math.pow(2.0d, 7 - i);
            }
        }
        // Accepts 116, which hideMessage writes, and also 97.
        if (type != 116.0d && type != 97.0d) {
            this.errorMessage = "The message is not supported!";
            return null;
        }
        
        byte[] bytes = new byte[((int) messageLength)];
        for (int j = 0; j < messageLength; j++) {
            double actByte = 0.0d;
            for (int k = 0; k < 8; k++) {
            	int actValue = getNextValue();
                if (actValue % 2 == 1) {
                    actByte += Math.pow(2.0d, 7 - k);
                }
            }
            bytes[j] = (byte) actByte;
        }
        try {
            message = new String(bytes, "UTF-8");
            return message;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return message;
        }
    }

    private void initialize() {
        this.x = -1;
        this.y = 0;
        this.color = -1;
        this.pixel = -1;
    }

    /**
     * After setPixel the pixel is re-read so the next channel written on the same pixel keeps this
     * change.
     */
    private void setActualColor(int value) {
        if (this.color == 1) {
            int newPixel = Color.argb(Color.alpha(this.pixel), value, Color.green(this.pixel), Color.blue(this.pixel));
            this.image.setPixel(this.x, this.y, newPixel);
            this.pixel = this.image.getPixel(this.x, this.y);
        }
        else if (this.color == 2) {
            int newPixel = Color.argb(Color.alpha(this.pixel), Color.red(this.pixel), value, Color.blue(this.pixel));
            this.image.setPixel(this.x, this.y, newPixel);
            this.pixel = this.image.getPixel(this.x, this.y);
        }
        else if (this.color == 3) {
            int newPixel = Color.argb(Color.alpha(this.pixel), Color.red(this.pixel), Color.green(this.pixel), value);
            this.image.setPixel(this.x, this.y, newPixel);
            this.pixel = this.image.getPixel(this.x, this.y);
        }
        else {
            this.errorMessage = "No new color to pixel!";
        }
    }

    /**
     * On the first call color -1 loads a pixel and becomes 0, then falls into the red branch,
     * since the checks are separate ifs; after blue, state 3 moves to the next pixel and returns
     * its red directly.
     */
    private int getNextValue() {
        int value = -1;
        if (this.color == -1) {
            this.pixel = getNextPixel();
            // The end is detected from y rather than the returned pixel, since -1 is also a valid
            // opaque white ARGB value.
            if (this.y > this.image.getHeight() - 1) {
                return -1;
            }
            this.color = 0;
        }
        if (this.color == 0) {
            this.color++;
            value = Color.red(this.pixel);
        }
        else if (this.color == 1) {
            this.color++;
            value = Color.green(this.pixel);
        }
        else if (this.color == 2) {
            this.color++;
            value = Color.blue(this.pixel);
        }
        else {
            this.pixel = getNextPixel();
            if (this.y <= this.image.getHeight() - 1) {
                this.color = 1;
                value = Color.red(this.pixel);
            }
        }
        return value;
    }

    /**
     * Row-major walk: stepping past the last column wraps to column 0 of the next row.
     */
    private int getNextPixel() {
        this.x++;
        if (this.x > this.image.getWidth() - 1) {
            this.y++;
            this.x = 0;
        }
        if (this.y <= this.image.getHeight() - 1) {
            return this.image.getPixel(this.x, this.y);
        }
        return -1;
    }

    /**
     * Returns the parity of the first 40 channel values, the 32 length bits and 8 type bits, as a
     * string of '0' and '1'.
     */
    public String getFirstValues() {
        initialize();
        String message = "";
        for (int i = 0; i < 40; i++) {
            if (getNextValue() % 2 == 0) {
                message = message + "0";
            }
            else {
                message = message + "1";
            }
        }
        return message;
    }
}
