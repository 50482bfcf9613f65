/*
 * Shares one ICReader, bound to address 0, among many listeners and passes each read callback to
 * every listener that is not in the paused list. Adding a listener clears the reader's pause flag
 * through keep(). Pausing a listener adds it to the paused list, and the reader itself pauses once
 * the paused list equals the watcher list. Both lists are re-sorted by hash code on each add, so
 * the equals() check sees them in the same order. open() starts polling through reset(), and
 * removing the last listener or calling shut() closes the reader.
 */
package com.ke51.market.hardware.sunmi.reader;

import com.ke51.market.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ICCardManager implements IReaderListener {
    /**
     * Created when the class first initializes, so App.getAppContext() is called then; no polling
     * starts until open().
     */
    private static final ICCardManager sInstance = new ICCardManager();
    private ICReader mReader;
    private static final int READ_ADDRESS = 0;

    /**
     * Registered listeners; mListPausedWatcher is always one of its subsets after the checks in
     * pause(listener).
     */
    private List<IReaderListener> mListWatcher;

    /**
     * 该列表不用新建,只用来标志哪些不需要监听
     */
    private List<IReaderListener> mListPausedWatcher;

    public static ICCardManager get() {
        return sInstance;
    }

    private ICCardManager() {
        // Both lists sort with this comparator, so two lists holding the same listeners end up in
        // the same order for the equals() in pause(listener).
        final Comparator<IReaderListener> comparator = new Comparator<IReaderListener>() {

            @Override
            public int compare(IReaderListener lhs, IReaderListener rhs) {
                return lhs.hashCode() - rhs.hashCode();
            }
        };
        mListWatcher = new ArrayList<IReaderListener>() {
            @Override
            public boolean add(IReaderListener object) {
                boolean b = super.add(object);
                if (b) {
                    Collections.sort(this, comparator);
                }
                return b;
            }
        };

        mListPausedWatcher = new ArrayList<IReaderListener>() {
            @Override
            public boolean add(IReaderListener object) {
                boolean b = super.add(object);
                if (b) {
                    Collections.sort(this, comparator);
                }
                return b;
            }
        };

        // Address 0 makes ICReader report the card UID before it reads block data.
        mReader = new ICReader(READ_ADDRESS, this, App.getAppContext());
    }

    @Override
    public void onReadSuccess(String text) {
        // Runs on the reader's polling thread, so listeners get their callbacks off the thread
        // that registered them.
        for (IReaderListener watcher : mListWatcher) {
            if (!mListPausedWatcher.contains(watcher)) {
                watcher.onReadSuccess(text);
            }
        }
    }

    @Override
    public void onReadFailed(String text) {
        for (IReaderListener watcher : mListWatcher) {
            if (!mListPausedWatcher.contains(watcher)) {
                watcher.onReadFailed(text);
            }
        }
    }

    public void pause() {
        if (mReader != null) {
            mReader.pause();
        }
    }

    /**
     * 仅停止某个监听的回调,所有监听都暂停时停止读卡
     */
    public void pause(IReaderListener listener) {
        if (mListWatcher.contains(listener) && !mListPausedWatcher.contains(listener)) {
            mListPausedWatcher.add(listener);
        }
        // E.g. with watchers A and B, pausing A alone keeps polling; pausing B too makes both
        // lists [A, B] and sets the reader's pause flag.
        if (mListWatcher.equals(mListPausedWatcher)) {
            pause();
        }
    }

    /**
     * A listener that was never paused leaves the reader as it is; one that was paused also
     * unpauses the reader for everyone.
     */
    public void keep(IReaderListener listener) {
        if (mListPausedWatcher.contains(listener)) {
            mListPausedWatcher.remove(listener);
            keep();
        }
    }

    public void keep() {
        if (mReader != null) {
            mReader.keep();
        }
    }

    public void closeReader() {
        if (mReader != null) {
            mReader.closeReader();
        }
    }

    public boolean haveNoWatcher() {
        return mListWatcher.isEmpty();
    }

    public void open() {
        if (mReader != null) {
            mReader.reset();
        }
    }

    /**
     * A later open() restarts polling, but listeners must be added again to receive anything.
     */
    public void shut() {
        mListWatcher.clear();
        mListPausedWatcher.clear();
        closeReader();
    }

    /**
     * Unpauses the reader but does not start the loop; open() is still needed after closeReader().
     */
    public void addWatcher(IReaderListener listener) {
        if (!mListWatcher.contains(listener)) {
            mListWatcher.add(listener);
            keep();
        }
    }

    public void removeWatcher(IReaderListener listener) {
        mListWatcher.remove(listener);
        mListPausedWatcher.remove(listener);
        // After this close, a later addWatcher() alone does not resume reading; open() is needed
        // again.
        if (haveNoWatcher()) {
            closeReader();
        }
    }

    public boolean isRunning() {
        return mReader != null && mReader.isRunning();
    }
}
