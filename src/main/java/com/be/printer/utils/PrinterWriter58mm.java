/*
 * Supplies PrinterWriter with the 58mm paper's sizes; the base constructor writes ESC @ first.
 */
package com.be.printer.utils;

import java.io.IOException;

/**
 * 58mm 纸宽：每行 32 个字节（16 个汉字），384 点
 */
public class PrinterWriter58mm extends PrinterWriter {

    /**
     * 大号 halves this, so such a line holds 16 bytes.
     */
    private static final int LINE_BYTE_SIZE = 32;
    /**
     * A bitmap row takes 384 / 8 = 48 raster bytes.
     */
    private static final int DRAWER_WIDTH = 384;

    public PrinterWriter58mm() throws IOException {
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
