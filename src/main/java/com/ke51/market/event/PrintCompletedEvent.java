/*
 * Carries no data, so receivers react to its arrival alone.
 */
package com.ke51.market.event;

/**
 * 描述：打印机设置已变更（如删除网络打印机）
 */
public class PrintCompletedEvent {

    public PrintCompletedEvent() {
    }
}
