package com.zalbevia.stegais;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Carries file names, password and DCT count between activities as a Parcelable; every field
 * travels in the parcel.
 */
public class Configuration implements Parcelable {

    // Primary JPEG file name.
    private String inFilename = null;

    // Output JPEG file name.
    private String outFilename = null;

    private String coverFilename = null;

    // Scaled cover JPEG file name.
    private String scaledCoverFilename = null;

    // Secret message file name and location.
    private String soundFilename = null;

    // Password phrase used for shuffling DCT coefficients.
    private String password = null;

    // Number of DCT coefficients.
    private int numberOfDCTs = 0;


    /**
     * Default constructor.
     * */
    public Configuration() {}

    /**
     * Constructor used by Parcelable object.
     * */
    public Configuration(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. A parcel has no
        // field names, so reordering either side shifts values into the wrong fields.
        inFilename = in.readString();
        outFilename = in.readString();
        coverFilename = in.readString();
        scaledCoverFilename = in.readString();
        soundFilename = in.readString();
        password = in.readString();
        numberOfDCTs = in.readInt();
    }

    /*
     * Set and Get methods
     */

    // Input JPEG image.
    public void setInFilename(String inFilenameToSet) {
        inFilename = inFilenameToSet;
    }

    public String getInFilename() {
        return inFilename;
    }

    // JPEG image with embedded text.
    public void setOutFilename(String outFilenameToSet) {
        outFilename = outFilenameToSet;
    }

    public String getOutFilename() {
        return outFilename;
    }

    public void setCoverFilename(String coverFilenameToSet) {
        coverFilename = coverFilenameToSet;
    }

    public String getCoverFilename() {
        return coverFilename;
    }


    // Scaled cover JPEG image.
    public void setScaledCoverFilename(String scaledCoverFilenameToSet) {
        scaledCoverFilename = scaledCoverFilenameToSet;
    }

    public String getScaledCoverFilename() {
        return scaledCoverFilename;
    }


    // Filename with secret message.
    public void setSoundFilename(String soundFilenameToSet) {
        soundFilename = soundFilenameToSet;
    }

    public String getSoundFilename() {
        return soundFilename;
    }


    // Number of DCT coefficients.
    public void setNumberOfDCTs(int dcts) {
        numberOfDCTs = dcts;
    }

    public int getNumberOfDCTs() {
        return numberOfDCTs;
    }


    // Password string.
    public void setPassword(String pass) {
        password = pass;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Shuffle array of DCT coefficients.
     * */
    public int shuffleArrayOfDCTs() {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            // Requires a password to have been set. The native seed is the 32-byte SHA-256 of the
            // password's UTF-8 bytes, so the same password always yields the same seed on hide and
            // reveal.
            mDigest.update(password.getBytes("UTF-8"));

            byte passwordHash[] = mDigest.digest();
            return NativeMethods.shuffleArrayOfDCTs(passwordHash);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above, so 0 also stands for a missing digest
        // algorithm or encoding.
        return 0;
    }


    /*
     * Parcelable overrides.
     */

    @Override
    public int describeContents() {
        return 0;
    }


    // Write fields to the parcel object.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. writeString accepts null, so unset fields come
        // back as null.
        dest.writeString(inFilename);
        dest.writeString(outFilename);
        dest.writeString(coverFilename);
        dest.writeString(scaledCoverFilename);
        dest.writeString(soundFilename);
        dest.writeString(password);
        dest.writeInt(numberOfDCTs);
    }


    // Object parcelable.
    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
        // Android rebuilds instances through this field, which must stay public static and keep
        // the name CREATOR.
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

}
