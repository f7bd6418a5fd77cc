/*
 * Plain stand-in for Play services Vision's BarcodeDetector. Play services Vision needs the Google
 * Play services app, which is not here, so the real library is not used: frames are decoded with
 * zxing, which looks only for the formats that the detector was built with.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds a barcode of the requested formats in a frame.
 */
public class BarcodeDetector extends Detector<Barcode> {

    /** The library's format flags, index by index with ZXING_FORMATS. */
    private static final int[] FORMAT_FLAGS = {
            Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93, Barcode.CODABAR, Barcode.DATA_MATRIX,
            Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.QR_CODE, Barcode.UPC_A, Barcode.UPC_E,
            Barcode.PDF417, Barcode.AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < FORMAT_FLAGS.length; i++) {
            if (formats == Barcode.ALL_FORMATS || (formats & FORMAT_FLAGS[i]) != 0) {
                possible.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Returns the barcode found in the frame (at key 0), or no items.
     */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<Barcode>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return found;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(image, hints);
            int format = flagOf(result.getBarcodeFormat());
            if (format != Barcode.ALL_FORMATS) {
                found.put(0, new Barcode(format, result.getText(), result.getText()));
            }
        } catch (NotFoundException e) {
            // No barcode of the requested formats in this frame.
        }
        return found;
    }

    /**
     * Returns the library's flag of a zxing format that was asked for, or ALL_FORMATS (0) if none.
     */
    @SuppressWarnings("unchecked")
    private int flagOf(BarcodeFormat format) {
        List<BarcodeFormat> possible = (List<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == format && possible.contains(format)) {
                return FORMAT_FLAGS[i];
            }
        }
        return Barcode.ALL_FORMATS;
    }

    /**
     * Builds a BarcodeDetector.
     */
    public static class Builder {

        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        /**
         * Sets the formats to look for, as Barcode's flags or-ed together (0 for all).
         */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
