/*
 * Listener adapter that divides each reading according to the chosen unit before passing it to
 * onParsed.
 */
package com.ke51.market.hardware.scales;

public abstract class WeightParser implements WeightParsedListener {
    public String unit;


    public WeightParser(String unit) {
        this.unit = unit;
    }

    @Override
    public void onWeightParsed(float w) {
        // The unit must not be null. For a reading of 1250, kg gives 1.25, 斤 gives 2.5 and 两 gives
        // 25. An unrecognised unit passes the value through unchanged.
        if (unit.equals("千克") || unit.equals("kg") || unit.equals("KG") || unit.equals("Kg")) {
            w /= 1000;
        } else if ("斤".equals(unit) || "500g".equals(unit) || "500G".equals(unit)) {
            w /= 500;
        } else if ("两".equals(unit)) {
            w /= 50;
        } else if ("克".equals(unit) || "g".equals(unit) || "G".equals(unit)) {
            // grams: no conversion
        }

        onParsed(w);
    }

    public abstract void onParsed(float w);

}
