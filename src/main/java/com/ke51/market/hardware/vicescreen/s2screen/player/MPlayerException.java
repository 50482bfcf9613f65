/*
 * Checked exception for player failures, built from a message, a cause or both, so callers of
 * setSource and play must handle it.
 */
package com.ke51.market.hardware.vicescreen.s2screen.player;

public class MPlayerException extends Exception {

    public MPlayerException(String detailMessage) {
        super(detailMessage);
    }

    public MPlayerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MPlayerException(Throwable throwable) {
        super(throwable);
    }
}
