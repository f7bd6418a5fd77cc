/*
 * Plain stand-in for Play services Vision's Barcode. Play services Vision needs the Google Play
 * services app and a camera device, neither of which is here, so the real library is not used.
 * The format constants are the library's bit flags.
 */
package com.google.android.gms.vision.barcode;

/**
 * A barcode found in a frame.
 */
public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    /** The barcode's format, one of the constants above. */
    public int format;
    /** The barcode's contents as encoded. */
    public String rawValue;
    /** The barcode's contents in readable form. */
    public String displayValue;

    public Barcode(int format, String rawValue, String displayValue) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
    }
}
