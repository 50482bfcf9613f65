/*
 * Contract every scale backend implements: lifecycle, pausing readings, tare and zero, the reading
 * listener, and the stable flag.
 */
package com.ke51.market.hardware.scales;

public interface DigitalScales {

    public void open();

    public void close();

    public void reset();

    public void pause();

    public void keep();

    public void setListener(WeightParsedListener lisenter);

    public void tare();

    public void zero();

    boolean isWeighKeep();

    void resetWeighKeep();
}
