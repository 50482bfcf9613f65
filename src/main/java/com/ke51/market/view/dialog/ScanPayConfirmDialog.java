/*
 * Asks whether to pay with a scanned bar code and, on confirm, asks the pay dialog to switch to
 * QR-code mode, then pays with that code.
 */
package com.ke51.market.view.dialog;

import android.content.Context;

class ScanPayConfirmDialog extends AlertDialog {

	final ShoppingPayDialog dialog;

	final String barCode;

	ScanPayConfirmDialog(ShoppingPayDialog dialog, Context context,
			String barCode) {
		super(context);
		this.dialog = dialog;
		this.barCode = barCode;
	}

	@Override
	public void onConfirm() {
		dialog.leftSwitch(ShoppingPayDialog.PAY_WAY_QRCODE);
		dialog.scanPay(barCode);
	}

}
