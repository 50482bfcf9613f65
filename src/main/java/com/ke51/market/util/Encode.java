/*
 * Builds QR code bitmaps with zxing. A Builder collects the context, colour, text and size (300 px
 * unless changed). build() hands the builder to an Encoder, and encodeQR reads the size from the
 * Encoder's encodeBuild and asks for a square bitmap of that size. encodeQR turns a null encoder
 * or a WriterException into a null result.
 */
package com.ke51.market.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;

/**
 * 生成二维码图片（zxing），用法：
 * Encode.encodeQR(new Encode.Builder(context).setColor(color).setContents(text).build())
 */
public final class Encode {

    // 生成图片的默认边长（px），58mm 打印机一行 384 点也放得下
    private static final int DEFAULT_SIZE = 300;

    /**
     * Only static methods are used, so no instance can be created.
     */
    private Encode() {
    }

    /**
     * 按 Builder 的内容生成二维码；内容为空或编码失败时返回 null
     */
    public static Bitmap encodeQR(Encoder encoder) {
        if (encoder == null) {
            return null;
        }
        int size = encoder.encodeBuild.size;
        try {
            // The same value is passed for width and height, so the image is square, e.g. 300×300
            // by default.
            return encoder.encodeAsBitmap(size, size);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        private final Context context;
        private BarcodeFormat barcodeFormat;
        /**
         * Starts as TEXT, and nothing shown here changes it.
         */
        private ParsedResultType parsedResultType = ParsedResultType.TEXT;
        private Bundle bundle;
        private String contents;
        private String encodeContents;
        private int color;
        /**
         * Starts at DEFAULT_SIZE; nothing shown here changes it, so codes are 300 px unless
         * another method in this package sets it.
         */
        private int size = DEFAULT_SIZE;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 码的颜色（ARGB），不设时为黑色
         */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * 要编码的文本
         */
        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        /**
         * Each call builds a new Encoder from the builder's current fields.
         */
        public Encoder build() {
            return new Encoder(this, context);
        }

        /**
         * These accessors are package-private, so only code in this package reads or sets the
         * format and encoded contents.
         */
        BarcodeFormat getBarcodeFormat() {
            return barcodeFormat;
        }

        void setBarcodeFormat(BarcodeFormat barcodeFormat) {
            this.barcodeFormat = barcodeFormat;
        }

        ParsedResultType getParsedResultType() {
            return parsedResultType;
        }

        Bundle getBundle() {
            return bundle;
        }

        String getContents() {
            return contents;
        }

        String getEncodeContents() {
            return encodeContents;
        }

        void setEncodeContents(String encodeContents) {
            this.encodeContents = encodeContents;
        }

        int getColor() {
            return color;
        }
    }
}
