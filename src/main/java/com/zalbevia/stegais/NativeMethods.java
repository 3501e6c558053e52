package com.zalbevia.stegais;

import java.util.ArrayList;

/**
 * Bridge to the native library. Native functions are bound by package, class and method name, so
 * renaming any of them requires matching native changes.
 */
public class NativeMethods {

    // Filename which will be processed.
    private String filename = null;

    // This integer non-static variable is used when communicating between Java class and linked-list
    // of DCTCoefficient in native code.
    private int fromNative = -100;

    // This number is used to get DCTCoefficient number from linked-list and return its values to
    // non-static integer variable which later on is send to DCTCoefficient object.
    @SuppressWarnings("unused")
    private int numberInList = -100;

    // ArrayList holder for DCT coefficients.
    private ArrayList<DCTCoefficient> array = null;


    // Load native library (.so).
    static {
        // Runs once, on first use of the class; if the library cannot be loaded, that first use
        // throws and no native method is callable.
        System.loadLibrary("jpeg-turbo");
    }

    /**
     * NativeMethods constructor.
     * */
    public NativeMethods() { }

    /*
     * Declare native methods to be used by Java.
     */

    /**
     * Count number of DCT coefficients.
     * */
    public static native int computeNumberOfDCTS(String fname);


    /**
     * Compute usable DCT coefficients into a linked-list in native code.
     * */
    public static native int computeUsableDCTCoefficientsLinkedList(String fname);


    /**
     * Compute usable DCT coefficients.
     * */
    public static native int computeUsableDCTCoefficients(String fname);


    /**
     * Hide message to DCT coefficients within a linked-list.
     * */
    public static native int hideToDCTCoefficientsLinkedList(String inFilename, String outFilename, byte[] messageToHide);


    /**
     * Reveal message from DCT coefficients within a linked-list.
     * */
    public static native byte[] revealFromDCTCoefficientsLinkedList(String filename);


    /**
     * Get size of linked-list with DCT coefficients.
     * */
    public static native int getSizeOfLinkedList();


    /**
     * Scale down image resolution.
     * */
    public static native int scaleDownImage(String inFilename, String outFilename);


    /**
     * Get size of linked-list of shuffled DCT coefficients using shuffle function.
     * This method is to test whether shuffle function return the expected number of DCT coefficients.
     * If non-shuffled and shuffled number of DCT coefficients is equal, then the shuffle function is
     * working properly.
     * */
    public static native int getSizeOfShuffledLinkedList();


    /**
     * Shuffle array of DCTCoefficient using the given seed.
     * */
    public static native int shuffleArrayOfDCTs(byte[] uniqueSeed);

}
