/*
 * Stores a member number, an amount and a listener, but exec is empty, so running it reports
 * success straight away.
 */
package com.ke51.market.task;

class WalletChangeTask extends Task {

    private String vip_no;
    private float price;

    public WalletChangeTask(String vip_no, float price, TaskListener listener) {
        this.vip_no = vip_no;
        this.price = price;
        this.listener = listener;
    }

    @Override
    public void exec() throws Exception {

    }

}
