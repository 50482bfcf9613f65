/*
 * Supplies PrinterWriter with the 80mm paper's sizes; the base constructor writes ESC @ first.
 */
package com.be.printer.utils;

import java.io.IOException;

/**
 * 80mm 纸宽：每行 48 个字节（24 个汉字），576 点
 */
public class PrinterWriter80mm extends PrinterWriter {

    /**
     * 大号 halves this, so such a line holds 24 bytes.
     */
    private static final int LINE_BYTE_SIZE = 48;
    /**
     * A bitmap row takes 576 / 8 = 72 raster bytes.
     */
    private static final int DRAWER_WIDTH = 576;

    public PrinterWriter80mm() throws IOException {
        super();
    }

    @Override
    protected int getLineWidth() {
        return LINE_BYTE_SIZE;
    }

    @Override
    protected int getDrawerWidth() {
        return DRAWER_WIDTH;
    }
}
