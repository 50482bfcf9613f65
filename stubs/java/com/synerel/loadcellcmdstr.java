/*
 * Stand-in for com.synerel.loadcellcmdstr of the Uan AD weighing board driver (vendor code, not
 * served by any registry): builds the command frames Loadcell_uan sends to the board.
 *
 * Frame (the same shape as the board's replies that Loadcell_uan.Parse_Resp_Packet reads):
 *   STX, the command id as two ASCII digits, then each parameter as ESC + ASCII text, then ETX.
 *   e.g. tare:            02 "12" 03
 *        digital tare:    02 "03" 1B "150" 1B "0" 03        (tare, unit price)
 *        set cal params:  02 "81" 1B <range digit><filter digit> 1B <2 precision digits> 03
 *                         (Loadcell_uan.SetFilter patches index 5 = filter, 7..8 = precision)
 *        stop weight output: 02 "6868" 03
 * UARTDriver (the board stand-in) parses the same frames.
 */
package com.synerel;

import java.io.ByteArrayOutputStream;

public class loadcellcmdstr {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte ESC = 0x1B;

    /* command ids, as in Loadcell_uan */
    static final int SETPRICETARECMD = 3;
    static final int REQUESTSTATUSCMD = 8;
    static final int REQUESTWEIGHTCMD = 10;
    static final int ZEROCMD = 11;
    static final int TARECMD = 12;
    static final int REQUESTWEIGHTTARECMD = 13;
    static final int SEALPARARDCMD = 70;
    static final int SEALPARACLRCMD = 71;
    static final int ACCELPARARDCMD = 72;
    static final int ACCELCALRDCMD = 73;
    static final int FWVERRD = 74;
    static final int WRITESNCMD = 76;
    static final int READSNCMD = 77;
    static final int GETCALPARACMD = 78;
    static final int ENTERCALCMD = 80;
    static final int SETCALPARACMD = 81;
    static final int READZEROCMD = 82;
    static final int READSPANCMD = 83;
    static final int SAVEPARACMD = 84;
    static final int ABORTCALCMD = 85;
    static final int OPENCASHDRAWCMD = 90;
    static final int FIRMWAREOPCMD = 91;
    static final int RESTARTCMD = 92;
    static final int CREEPSWCMD = 93;
    static final int CREEPPARACMD = 94;
    static final int CALSWITCHCMD = 95;
    static final int CPUTEMPCMD = 96;
    static final int TCSWITCHCMD = 97;
    static final int TCPARAWRCMD = 98;
    static final int TCPARARD = 99;
    static final int STOPWEIGHTSENDCMD = 6868;

    /**
     * Weighing ranges 0..6 (the range index saved by Loadcell_uan.SetFilter): the two capacities
     * of a dual-interval scale in grams and the increment (d) of each interval.
     */
    static final int[][] RANGE_CAPACITY = {
            {1500, 3000}, {3000, 6000}, {6000, 15000}, {15000, 30000},
            {30000, 60000}, {60000, 150000}, {150000, 300000}};
    static final int[][] RANGE_INCREMENT = {
            {1, 1}, {1, 2}, {2, 5}, {5, 10}, {10, 20}, {20, 50}, {50, 100}};

    private static byte[] frame(int id, String... paras) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        byte[] idBytes = (id < 100 ? String.format("%02d", id) : String.valueOf(id)).getBytes();
        out.write(idBytes, 0, idBytes.length);
        for (String p : paras) {
            out.write(ESC);
            byte[] b = p.getBytes();
            out.write(b, 0, b.length);
        }
        out.write(ETX);
        return out.toByteArray();
    }

    static int rangeIndex(int range) {
        return range < 0 || range >= RANGE_CAPACITY.length ? 0 : range;
    }

    public byte[] Get_zero_cmdstr() {
        return frame(ZEROCMD);
    }

    public byte[] Get_tare_cmdstr() {
        return frame(TARECMD);
    }

    public byte[] Get_setpricetare_cmdstr(int tareweight, int price) {
        return frame(SETPRICETARECMD, String.valueOf(tareweight), String.valueOf(price));
    }

    public byte[] Get_querystatus_cmdstr() {
        return frame(REQUESTSTATUSCMD);
    }

    /**
     * Weight output in the given mode: 0 = normal, 1 = expanded (full resolution on every range).
     */
    public byte[] Get_expand_cmdstr(int mode) {
        return frame(REQUESTWEIGHTTARECMD, String.valueOf(mode));
    }

    public byte[] Get_creep_cmdstr(int mode) {
        return frame(CREEPSWCMD, String.valueOf(mode));
    }

    public byte[] Get_setcreep_para_cmdstr(int index, int value) {
        return frame(CREEPPARACMD, String.valueOf(index), String.valueOf(value));
    }

    public byte[] Get_calswitch_cmdstr() {
        return frame(CALSWITCHCMD);
    }

    /**
     * 0 = enter calibration, 1..7 = set calibration parameters for range n-1 (filter 0,
     * precision 00 until patched), 8 = read zero, 9 = read span, 10 = save, 11 = abort.
     */
    public byte[] Get_cal_cmdstr(int n) {
        if (n == 0) {
            return frame(ENTERCALCMD);
        } else if (n >= 1 && n <= 7) {
            return frame(SETCALPARACMD, (n - 1) + "0", "00");
        } else if (n == 8) {
            return frame(READZEROCMD);
        } else if (n == 9) {
            return frame(READSPANCMD);
        } else if (n == 10) {
            return frame(SAVEPARACMD);
        } else {
            return frame(ABORTCALCMD);
        }
    }

    public byte[] p_readcalpara_cmdstr() {
        return frame(GETCALPARACMD);
    }

    public int Get_weightmaxrange(int range) {
        return RANGE_CAPACITY[rangeIndex(range)][1];
    }

    /**
     * Fills the increment of each interval, as many as increment holds (at most two).
     */
    public void Get_weightincrement(int range, int[] increment) {
        int[] inc = RANGE_INCREMENT[rangeIndex(range)];
        for (int i = 0; i < increment.length && i < inc.length; i++) {
            increment[i] = inc[i];
        }
    }

    public byte[] Get_restart_adboard_cmdstr() {
        return frame(RESTARTCMD);
    }

    public byte[] Get_getcputemp_cmdstr() {
        return frame(CPUTEMPCMD);
    }

    public byte[] Get_getfwver_cmdstr() {
        return frame(FWVERRD);
    }

    /**
     * The serial number up to its first 0 byte.
     */
    public byte[] Get_write_sn_cmdstr(byte[] snbytes) {
        int len = 0;
        while (len < snbytes.length && snbytes[len] != 0) {
            len++;
        }
        return frame(WRITESNCMD, new String(snbytes, 0, len));
    }

    public byte[] Get_read_sn_cmdstr() {
        return frame(READSNCMD);
    }

    public byte[] Get_tcc_cmdstr(int tcmode) {
        return frame(TCSWITCHCMD, String.valueOf(tcmode));
    }

    public byte[] Get_settcc_para_cmdstr(int[] tccpara) {
        String[] paras = new String[tccpara.length];
        for (int i = 0; i < tccpara.length; i++) {
            paras[i] = String.valueOf(tccpara[i]);
        }
        return frame(TCPARAWRCMD, paras);
    }

    public byte[] Get_gettcc_para_cmdstr() {
        return frame(TCPARARD);
    }

    /**
     * Starts the board's continuous weight output (reply id 13) in the current mode.
     */
    public byte[] Get_reqweighttare_cmdstr() {
        return frame(REQUESTWEIGHTTARECMD);
    }

    public byte[] Get_stopweightsend_cmdstr() {
        return frame(STOPWEIGHTSENDCMD);
    }

    public byte[] Get_opencash_cmdstr() {
        return frame(OPENCASHDRAWCMD);
    }

    public byte[] Get_readsealstatus_cmdstr() {
        return frame(SEALPARARDCMD);
    }

    public byte[] Get_clearsealstatus_cmdstr() {
        return frame(SEALPARACLRCMD);
    }

    public byte[] Get_readaccele_data_cmdstr() {
        return frame(ACCELPARARDCMD);
    }

    public byte[] Get_readaccele_caldata_cmdstr() {
        return frame(ACCELCALRDCMD);
    }

    public byte[] Get_downloadfw_cmdstr() {
        return frame(FIRMWAREOPCMD);
    }
}
