/*
 * Renders text as a QR code or other ZXing barcode bitmap. The constructor takes a builder,
 * defaults its format to QR_CODE, and turns the builder's raw contents and parsed result type into
 * the final encode contents, which it stores back on the same builder. The constructor therefore
 * has to run before either bitmap method, since both read those contents and return null when none
 * were set. encodeAsBitmap draws the whole symbol at the requested size, while
 * encodeAsBitmapWithoutWhite first crops the matrix to its dark area. Both paint set bits in the
 * builder's color, falling back to opaque black when that color is 0, and paint clear bits white.
 */
package com.ke51.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 生成条形码和二维码
 */

public final class Encoder {
    /**
     * Opaque ARGB pixel values written straight into the pixel arrays passed to Bitmap.setPixels.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private Context context;
    /**
     * Shared with the caller: the constructor writes the format default and the encode contents
     * into this builder, and the bitmap methods read it and may set its color.
     */
    public Encode.Builder encodeBuild;

    /**
     * Constructor.
     *
     * @param context The parent context.
     */
    Encoder(Encode.Builder encodeBuild, Context context) {
        this.context = context;
        this.encodeBuild = encodeBuild;
        // Encode contents are computed once here, so the bitmap methods only read them.
        encodeContentsFromZXing(encodeBuild);
    }

    Context getContext() {
        return context;
    }

    /**
     * Takes ZXing classes and gets Contents from them.
     */
    private void encodeContentsFromZXing(Encode.Builder encodeBuild) {
        // Default to QR_CODE if no format given.
        if (encodeBuild.getBarcodeFormat() == null) {
            encodeBuild.setBarcodeFormat(BarcodeFormat.QR_CODE);
        }
        encodeQRCodeContents(encodeBuild);
    }

    /**
     * Constructs QRCode Contents from ZXing
     */
    private void encodeQRCodeContents(Encode.Builder encodeBuild) {
        // Chooses a prefix by parsed result type. For example, a TEL result with contents 123
        // becomes "tel:123", while URI, WIFI, CALENDAR, ISBN, PRODUCT, VIN and TEXT pass their
        // contents through unchanged. Any other type leaves the encode contents as they were.
        switch (encodeBuild.getParsedResultType()) {
            // ADDRESSBOOK falls through to the GEO handling, so it is also encoded only from the
            // LAT and LONG bundle entries.
            case ADDRESSBOOK:
            case GEO:
                Bundle qrBundle = encodeBuild.getBundle();
                if (qrBundle != null) {
                    // Float.MAX_VALUE is the default for a missing key. If either coordinate is
                    // absent, this branch sets no contents. With LAT 31.5 and LONG 121.25 the
                    // result is "geo:31.5,121.25".
                    float latitude = qrBundle.getFloat("LAT", Float.MAX_VALUE);
                    float longitude = qrBundle.getFloat("LONG", Float.MAX_VALUE);
                    if (latitude != Float.MAX_VALUE && longitude != Float.MAX_VALUE) {
                        // qr code spec says (latitude, longitude)
                        this.encodeBuild.setEncodeContents("geo:" + latitude + ',' + longitude);
                    }
                }
                break;
            case EMAIL_ADDRESS:
                this.encodeBuild.setEncodeContents("mailto:" + encodeBuild.getContents());
                break;
            case TEL:
                this.encodeBuild.setEncodeContents("tel:" + encodeBuild.getContents());
                break;
            case URI:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case WIFI:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case CALENDAR:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case SMS:
                this.encodeBuild.setEncodeContents("sms:" + encodeBuild.getContents());
                break;
            case ISBN:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case PRODUCT:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case VIN:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            case TEXT:
                this.encodeBuild.setEncodeContents(encodeBuild.getContents());
                break;
            default:
        }
    }

    /**
     * Reads the keys in order and stores each value's toString(), keeping null for a missing key
     * so that positions line up with the keys.
     */
    private static List<String> getAllBundleValues(Bundle bundle, String[] keys) {
        List<String> values = new ArrayList<String>(keys.length);
        for (String key : keys) {
            Object value = bundle.get(key);
            values.add(value == null ? null : value.toString());
        }
        return values;
    }


    Bitmap encodeAsBitmap(int width, int height) throws WriterException {
        // A color of 0 counts as unset and is replaced with BLACK on the builder itself, so the
        // change lasts for later calls.
        if (encodeBuild.getColor() == 0)
            encodeBuild.setColor(BLACK);
        String contentsToEncode = encodeBuild.getEncodeContents();
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // Hints are built only when the contents hold a character above 0xFF. Otherwise hints stay
        // null and the writer uses its default character set and margin, so the margin of 1
        // applies only to such contents.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
            hints.put(EncodeHintType.MARGIN, 1);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            BarcodeFormat barcodeFormat = encodeBuild.getBarcodeFormat();
            // CODE_128 ignores the requested size and always renders at 250 by 70.
            if (barcodeFormat == BarcodeFormat.CODE_128) {
                width = 250;
                height = 70;
            }
            // The matrix may not match the requested size; the bitmap below follows the matrix's
            // own width and height.
            result = writer.encode(contentsToEncode, barcodeFormat, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        // Row-major fill: pixel (x, y) goes to index y * matrixWidth + x, which matches the stride
        // given to setPixels.
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? encodeBuild.getColor() : WHITE;
            }
        }

        // RGB_565 stores no alpha channel, so only the color bits of each pixel are kept.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * Unlike encodeAsBitmap, this keeps the requested size for every format and lets an
     * IllegalArgumentException from the writer propagate instead of returning null.
     */
    Bitmap encodeAsBitmapWithoutWhite(int width, int height) throws WriterException {
        if (encodeBuild.getColor() == 0)
            encodeBuild.setColor(BLACK);
        String contentsToEncode = encodeBuild.getEncodeContents();
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
            hints.put(EncodeHintType.MARGIN, 1);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(contentsToEncode, encodeBuild.getBarcodeFormat(), width, height, hints);
        // Because of the crop, the bitmap size follows the symbol's dark extent, not the requested
        // width and height.
        BitMatrix result = deleteWhite(matrix);
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (result.get(x, y)) {
                    pixels[y * matrixWidth + x] = encodeBuild.getColor();
                } else {
                    pixels[y * matrixWidth + x] = WHITE;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // ZXing returns the enclosing rectangle as left, top, width, height. The copy below spans
        // width + 1 by height + 1 cells starting at left and top, and places them at the origin of
        // the new matrix.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // Any character outside Latin-1 selects UTF-8. Text that is all ASCII returns null, so
            // no hints are passed.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
