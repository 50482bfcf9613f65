package com.ke51.market.hardware.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.util.Log;

/**
 * 手机NFC读会员卡: while enabled, the activity gets every card tapped as an NFC intent
 * (foreground dispatch, delivered to onNewIntent); readCard reads it the way ICReader reads the
 * desk reader, so the same card gives the same number on both.
 */
public class T1miniNFC {
    private static final String TAG = "T1miniNFC";
    /**
     * 默认密钥 FFFFFFFFFFFF, as ICReader uses
     */
    private static final byte[] KEY = MifareClassic.KEY_DEFAULT;

    private final Activity mActivity;
    private final NfcAdapter mAdapter;
    private final PendingIntent mPendingIntent;

    public T1miniNFC(Activity activity) {
        mActivity = activity;
        mAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system fills the tag into the intent, so it has to stay mutable from Android 12 on.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
    }

    /**
     * Only takes effect while the activity is resumed; without NFC it does nothing.
     */
    public void enable() {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return;
        }
        try {
            mAdapter.enableForegroundDispatch(mActivity, mPendingIntent, null, null);
        } catch (IllegalStateException e) {
            // not resumed yet: onResume enables it again
            Log.w(TAG, "enable: " + e.getMessage());
        }
    }

    public void disable() {
        if (mAdapter == null) {
            return;
        }
        try {
            mAdapter.disableForegroundDispatch(mActivity);
        } catch (IllegalStateException e) {
            Log.w(TAG, "disable: " + e.getMessage());
        }
    }

    /**
     * address 0: the card's UID as upper-case hex with trailing "00" bytes cut, as ICReader
     * reports it; another address: that Mifare Classic block (key A FFFFFFFFFFFF) as hex with every
     * 'F' removed, as ICReader does. "" when the intent holds no card or the read fails.
     */
    public String readCard(int address, Intent intent) {
        if (intent == null) {
            return "";
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return "";
        }
        if (address == 0) {
            byte[] id = tag.getId();
            if (id == null || id.length == 0) {
                return "";
            }
            return removeTail0(toHex(id, id.length));
        }
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            return "";
        }
        try {
            mifare.connect();
            int sector = mifare.blockToSector(address);
            if (!mifare.authenticateSectorWithKeyA(sector, KEY)) {
                Log.w(TAG, "认证失败");
                return "";
            }
            byte[] data = mifare.readBlock(address);
            return toHex(data, data.length).replace("F", "");
        } catch (Exception e) {
            Log.w(TAG, "读卡失败: " + e);
            return "";
        } finally {
            try {
                mifare.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String removeTail0(String text) {
        int end = text.length();
        while (end > 1 && text.startsWith("00", end - 2)) {
            end -= 2;
        }
        return text.substring(0, end);
    }

    private static String toHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
