/*
 * Receives each parsed reading and, separately, each weight that settles.
 */
package com.ke51.market.hardware.scales;

public interface WeightParsedListener {
    public void onWeightParsed(float weight);

    void onWeightKeep(float weight);
}
