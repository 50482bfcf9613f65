package com.ke51.market.hardware.vicescreen.s2screen;

import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * 副屏管理: every BasePresentation registers here when it is built and gets an index. The customer
 * display shows one presentation at a time, so showing one hides the one shown before it.
 * Presentations are held weakly, a dropped one is forgotten.
 */
public class BasePresentationHelper {
    private static final String TAG = "BasePresentationHelper";
    private static final BasePresentationHelper sInstance = new BasePresentationHelper();

    private final SparseArray<WeakReference<BasePresentation>> mPresentations = new SparseArray<>();
    private int mNextIndex;
    private int mShowingIndex = -1;

    public static BasePresentationHelper getInstance() {
        return sInstance;
    }

    private BasePresentationHelper() {
    }

    public synchronized int add(BasePresentation presentation) {
        purge();
        int index = mNextIndex++;
        mPresentations.put(index, new WeakReference<>(presentation));
        return index;
    }

    /**
     * Called by BasePresentation.show() once its window is up: the presentation shown before it on
     * the same display is hidden.
     */
    public void show(int index) {
        BasePresentation shown;
        BasePresentation previous;
        synchronized (this) {
            purge();
            shown = get(index);
            if (shown == null) {
                return;
            }
            previous = mShowingIndex == index ? null : get(mShowingIndex);
            mShowingIndex = index;
        }
        if (previous != null && previous.isShowing()
                && previous.getDisplay().getDisplayId() == shown.getDisplay().getDisplayId()) {
            Log.i(TAG, "hide " + previous.index + " for " + index);
            previous.hide();
        }
    }

    /**
     * Called by BasePresentation.hide().
     */
    public synchronized void hide(BasePresentation presentation) {
        if (mShowingIndex == presentation.index) {
            mShowingIndex = -1;
        }
    }

    private BasePresentation get(int index) {
        WeakReference<BasePresentation> ref = mPresentations.get(index);
        return ref == null ? null : ref.get();
    }

    private void purge() {
        for (int i = mPresentations.size() - 1; i >= 0; i--) {
            if (mPresentations.valueAt(i).get() == null) {
                mPresentations.removeAt(i);
            }
        }
    }
}
