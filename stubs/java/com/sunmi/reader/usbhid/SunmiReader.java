/*
 * Stand-in for com.sunmi.reader.usbhid.SunmiReader, the SDK of Sunmi's USB HID card reader
 * (vendor SDK, not served by any registry). It plays the reader with one Mifare Classic 1K card
 * (ISO 14443A, ATQA 04 00, keys FFFFFFFFFFFF) that a run can lay on it.
 *
 * Input: the card's UID as hex (4 or 7 bytes, e.g. "A1B2C3D4") from SunmiReader.setCard(String)
 * or, until that is called, the System property "sunmi.reader.card". Empty or null = no card.
 * It is read at every poll. Block 0 holds the UID, BCC, SAK 08 and ATQA; sector trailers hold the
 * default keys; other blocks start as zeros and keep what iso14443AM1WriteBlock writes (per UID,
 * for the life of the process).
 * A card that was halted (iso14443AHalt) answers again only after the reader was closed (field
 * off), after a wake-up poll (iso14443ACheckCard(true, ...)), or when a card is laid on again.
 * There is no contact card slot content: cardSlotCheck always finds no card.
 */
package com.sunmi.reader.usbhid;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SunmiReader {
    private static final String TAG = "SunmiReader";
    private static final String READER_TYPE = "USBHID-M1";
    private static final int BLOCKS = 64;

    private static String sCard;
    private static boolean sCardSet;
    private static String sLastCard = "";
    private static boolean sHalted;
    private static boolean sSelected;
    private static int sAuthSector = -1;
    private static final Map<String, byte[][]> sMemory = new HashMap<>();

    private boolean mOpen;

    /**
     * Lays a card with this UID (hex) on the reader; null or "" takes it away. Each call is a new
     * tap, so a halted card answers again.
     */
    public static synchronized void setCard(String uidHex) {
        sCard = uidHex;
        sCardSet = true;
        sHalted = false;
        sSelected = false;
        sAuthSector = -1;
    }

    public SunmiReader() {
    }

    public boolean isOpen() {
        return mOpen;
    }

    public int open(Context context) {
        mOpen = true;
        return 0;
    }

    /**
     * Field off: a halted card is reset.
     */
    public int close() {
        synchronized (SunmiReader.class) {
            mOpen = false;
            sHalted = false;
            sSelected = false;
            sAuthSector = -1;
        }
        return 0;
    }

    public int getReaderType(byte[] type) {
        if (!mOpen) {
            return -1;
        }
        byte[] name = READER_TYPE.getBytes();
        Arrays.fill(type, (byte) 0);
        System.arraycopy(name, 0, type, 0, Math.min(name.length, type.length));
        return name.length;
    }

    public int beepTime(char time) {
        Log.d(TAG, "beep " + time);
        return mOpen ? 0 : -1;
    }

    /**
     * Polls for a card (wakeUp also wakes a halted one). Returns the UID length with uid and atr
     * filled, or -1 when no card answers.
     */
    public int iso14443ACheckCard(boolean wakeUp, byte[] uid, byte[] atr) {
        synchronized (SunmiReader.class) {
            if (!mOpen) {
                return -1;
            }
            byte[] id = currentUid();
            if (id == null || (sHalted && !wakeUp)) {
                sSelected = false;
                return -1;
            }
            sHalted = false;
            sSelected = true;
            sAuthSector = -1;
            Arrays.fill(uid, (byte) 0);
            System.arraycopy(id, 0, uid, 0, Math.min(id.length, uid.length));
            if (atr.length > 0) atr[0] = 0x04;
            if (atr.length > 1) atr[1] = 0x00;
            return id.length;
        }
    }

    /**
     * keyType 0 = key A, 1 = key B, of the sector holding block. A wrong key drops the card's
     * selection, as a real card does.
     */
    public int iso14443AM1Auth(byte keyType, byte block, byte[] key) {
        synchronized (SunmiReader.class) {
            int b = block & 0xff;
            byte[] id = currentUid();
            if (!mOpen || !sSelected || id == null || b >= BLOCKS || key == null || key.length < 6) {
                return -1;
            }
            int sector = b / 4;
            byte[] trailer = memory(id)[sector * 4 + 3];
            int off = keyType == 0 ? 0 : 10;
            for (int i = 0; i < 6; i++) {
                if (trailer[off + i] != key[i]) {
                    sSelected = false;
                    sAuthSector = -1;
                    return -2;
                }
            }
            sAuthSector = sector;
            return 0;
        }
    }

    public int iso14443AM1ReadBlock(byte block, byte[] data) {
        synchronized (SunmiReader.class) {
            int b = block & 0xff;
            byte[] id = currentUid();
            if (!mOpen || !sSelected || id == null || b >= BLOCKS || sAuthSector != b / 4) {
                return -1;
            }
            byte[] src = memory(id)[b];
            System.arraycopy(src, 0, data, 0, Math.min(16, data.length));
            return 16;
        }
    }

    /**
     * Block 0 (manufacturer block) is read-only.
     */
    public int iso14443AM1WriteBlock(byte block, byte[] data) {
        synchronized (SunmiReader.class) {
            int b = block & 0xff;
            byte[] id = currentUid();
            if (!mOpen || !sSelected || id == null || b == 0 || b >= BLOCKS
                    || sAuthSector != b / 4 || data == null) {
                return -1;
            }
            byte[] dst = memory(id)[b];
            Arrays.fill(dst, (byte) 0);
            System.arraycopy(data, 0, dst, 0, Math.min(16, data.length));
            return 0;
        }
    }

    public int iso14443AHalt() {
        synchronized (SunmiReader.class) {
            if (!mOpen) {
                return -1;
            }
            if (sSelected) {
                sHalted = true;
            }
            sSelected = false;
            sAuthSector = -1;
            return 0;
        }
    }

    /**
     * Contact card slot: 0 = no card.
     */
    public int cardSlotCheck(byte slot) {
        return mOpen ? 0 : -1;
    }

    /**
     * The UID of the card on the reader, or null. A changed property value counts as a new tap.
     */
    private static byte[] currentUid() {
        String hex = sCardSet ? sCard : System.getProperty("sunmi.reader.card", "");
        if (hex == null) {
            hex = "";
        }
        hex = hex.replaceAll("[^0-9A-Fa-f]", "");
        if (!hex.equals(sLastCard)) {
            sLastCard = hex;
            sHalted = false;
            sSelected = false;
            sAuthSector = -1;
        }
        if (hex.length() < 2 || hex.length() % 2 != 0 || hex.length() > 20) {
            return null;
        }
        byte[] uid = new byte[hex.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return uid;
    }

    private static byte[][] memory(byte[] uid) {
        String key = toHex(uid);
        byte[][] blocks = sMemory.get(key);
        if (blocks == null) {
            blocks = new byte[BLOCKS][16];
            // block 0: UID, BCC (4-byte UIDs), SAK, ATQA
            int p = 0;
            byte bcc = 0;
            for (byte b : uid) {
                blocks[0][p++] = b;
                bcc ^= b;
            }
            if (uid.length == 4) {
                blocks[0][p++] = bcc;
            }
            blocks[0][p++] = 0x08;
            blocks[0][p++] = 0x04;
            blocks[0][p] = 0x00;
            for (int s = 3; s < BLOCKS; s += 4) {
                Arrays.fill(blocks[s], 0, 6, (byte) 0xFF);
                blocks[s][6] = (byte) 0xFF;
                blocks[s][7] = 0x07;
                blocks[s][8] = (byte) 0x80;
                blocks[s][9] = 0x69;
                Arrays.fill(blocks[s], 10, 16, (byte) 0xFF);
            }
            sMemory.put(key, blocks);
        }
        return blocks;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
