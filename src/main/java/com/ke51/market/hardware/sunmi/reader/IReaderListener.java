/*
 * Receives card text or a failure message from a reader's polling thread.
 */
package com.ke51.market.hardware.sunmi.reader;

public interface IReaderListener {
    void onReadSuccess(String text);

    void onReadFailed(String text);
}
