/*
 * Stand-in for com.synerel.PowerManagement of the Uan weighing board driver (vendor code, not
 * served by any registry). Loadcell_uan only builds it with its Context; the board's power is
 * switched by Loadcell_uan itself (ResetADBoard), so there is nothing for it to do on this host.
 */
package com.synerel;

import android.content.Context;

public class PowerManagement {

    private final Context mContext;

    public PowerManagement(Context context) {
        mContext = context;
    }
}
