/*
 * Supplies bitmaps to PrintDataFormat, either encoded from text content or downloaded from a URL.
 */
package com.be.printer.core;

import android.graphics.Bitmap;

/**
 * 二维码图片的生成
 */
public interface QREncoder {

    Bitmap url2Bitmap(String content);

    Bitmap downloadBitmap(String url);

}
