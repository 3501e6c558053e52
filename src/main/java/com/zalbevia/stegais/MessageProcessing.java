package com.zalbevia.stegais;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Builds and parses the embedded bitstream: 4-byte little-endian length, one type byte 'a', 'i' or
 * 't', then the payload.
 */
public class MessageProcessing {

	private byte[] messageBytes;

	// Variables used for determining if message is audio, image or text type.
	private boolean isAudio = false;
	private boolean isImage = false;
	
	
	public MessageProcessing(byte[] messageToProcess) {
		messageBytes = messageToProcess;
	}

	public void setAudio(boolean audio) {
		isAudio = audio;
	}

	public boolean getAudio() {
		return isAudio;
	}

	public void setImage(boolean image) {
		isImage = image;
	}

	public boolean getImage() {
		return isImage;
	}
	
	// Prepare message bytes for embedding. The bitstream consists of a 32-bit integer indicating the
	// length of the message, one type byte and the message itself. The first 4 bytes contain the length, in little endian format.
	public byte[] prepareMessage() {
		byte[] preparedMessage = null;

		// An empty message yields null, so a zero-length payload is never embedded.
		if(messageBytes.length == 0) {
			return null;
		}
		
		// Header: 4 bytes of length followed by 1 byte of message type.
		byte[] header = new byte[5];
		
		// This is the length of the message itself. The first returning value from native call
		// should be equal to this variable. If not, reveal process was not successful!
		int lengthOfData = messageBytes.length;
		// Example: length 300 is 00 00 01 2C big-endian; the loop stores it as 2C 01 00 00.
		byte[] lengthArray = ByteBuffer.allocate(4).putInt(lengthOfData).array();
		for(int i = 0; i < 4; i++) {
			header[3 - i] = lengthArray[i];
		}
		// Use 'a' for audio, 'i' for image and 't' for text messages.
		if(isAudio) {
			// Audio wins when both flags are set; with neither flag the type is text.
			header[4] = 'a';
		}
		else if (isImage) {
			header[4] = 'i';
		}
		else {
			header[4] = 't';
		}

		
		// Prepared message include bytes of header variable and message bytes.
		int size = header.length + messageBytes.length;
		// Header plus payload, e.g. a 300-byte message gives 305 bytes.
		preparedMessage = new byte[size];
		
		for(int i = 0; i < header.length; i++) {
			preparedMessage[i] = header[i];
		}

		for(int i = header.length; i < messageBytes.length + header.length; i++) {
			preparedMessage[i] = messageBytes[i - header.length];			
		}
		
		return preparedMessage;
	}
	
	// Reveal message bytes.
	public byte[] revealMessage() {
		byte[] returnMessage = null;
		
		// The first 4 bytes are reversed back to big-endian before getInt, undoing prepareMessage.
		ByteBuffer buffer = ByteBuffer.wrap(subArray(0, 4));

        byte[] headerByte = new byte[buffer.remaining()];
        buffer.get(headerByte);
        
        
		// Reverse the array. From little endian to big endian.
        for (int i = 0; i < headerByte.length / 2; i++)
        {
            byte temp = headerByte[i];
            headerByte[i] = headerByte[headerByte.length - i - 1];
            headerByte[headerByte.length - i - 1] = temp;

        }

        // The revealed bytes can be longer than the message; only this length decides how much
        // payload is returned.
        int lengthOfData = ByteBuffer.wrap(headerByte).getInt();
        
		// Checks if lengthOfData is less than number of bytes which were embedded.
        // If lengthOfData is larger or negative we can be sure that the message was not able to be retrieved.
		if(lengthOfData < 0 || lengthOfData > (messageBytes.length - 5)) {
			return null;
		}
		
		// Check if revealed message is an audio, image or text type.
		byte typeByte = messageBytes[4];
		// Any other type byte means the reveal failed. The flags below are only ever set to true
		// here, never cleared.
		if(typeByte != 't' && typeByte != 'a' && typeByte != 'i') {
			return null;
		}
		else {
			if(typeByte == 'a') {
				isAudio = true;
			}
			else if(typeByte == 'i') {
				isImage = true;
			}
		}
		
		// The payload starts right after the 5-byte header.
		returnMessage = subArray(5, lengthOfData);
    
		return returnMessage;
	}

	private byte[] subArray(int index, int length) {
		return Arrays.copyOfRange(messageBytes, index, index + length);
	}

}
