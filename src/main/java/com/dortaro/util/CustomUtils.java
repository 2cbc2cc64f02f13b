/*
 * Rounds doubles half-up to a number of decimal places by scaling with 10^places, rounding to a
 * long and dividing back. roundedstring also formats the result with a fixed count of decimals and
 * prefers the global PosUtils.roundoff over the argument.
 */
package com.dortaro.util;

import android.content.Context;

import java.text.DecimalFormat;

public class CustomUtils {

    Context context;


    // Uses PosUtils.roundoff as the number of decimal places, or place while the setting is not read yet (0)
    public String roundedstring(double value, int place) {
        int places = PosUtils.roundoff > 0 ? PosUtils.roundoff : place;

        if (places < 0) throw new IllegalArgumentException();

        // For example, value 1.25 with places 1 gives factor 10, 12.5 rounds to 13, and the result
        // is 1.3. Negative halves round toward positive infinity, so -1.25 gives -1.2.
        long factor = (long) Math.pow(10,places);
        long tmp = Math.round(value*factor);
        double retval =(double) tmp / factor;

        // Builds a pattern of exactly `places` zeros. With places 2 the pattern is "0.00", so 1.3
        // formats as "1.30".
        String padzero=String.format("%0"+places+"d",0);

        // DecimalFormat(String) uses the default locale's symbols, so the decimal separator
        // follows the device locale.
        DecimalFormat df=new DecimalFormat("0."+padzero);
        String famt=df.format(retval);

        return  famt;
    }


    /**
     * Same scaling as roundedstring but returns the number unformatted and ignores
     * PosUtils.roundoff. Products beyond long range are clamped by Math.round.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10,places);
        long tmp = Math.round(value*factor);
        return (double) tmp / factor;
    }
}
