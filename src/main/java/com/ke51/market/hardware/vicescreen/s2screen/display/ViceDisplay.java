/*
 * Operations a secondary-display screen exposes: update its header line and order list, show or
 * hide a QR code, and control its own visibility.
 */
package com.ke51.market.hardware.vicescreen.s2screen.display;

import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;

public interface ViceDisplay {
    void refreshHead(OrderPro orderPro, boolean isShowFractionPrice);

    void refreshOrder(Order order);

    void showQrcode(String content);

    void hideQrcode();

    boolean isShowing();

    void show();

    void dismiss();
}
