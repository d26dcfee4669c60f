/*
 * Static helpers that format amounts as rupiah text and check the text of input fields.
 */
package com.veltanix.android.zena.utils;

import android.util.Patterns;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class StringUtils {

    /**
     * Rupiah with dots between thousands, e.g. "150000" gives "Rp 150.000".
     */
    public static String toRupiahFormat(String nominal) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        // Long.parseLong throws NumberFormatException on decimals, letters or an empty string;
        // trim allows spaces around, e.g. " 2500 " gives "Rp 2.500".
        return "Rp " + new DecimalFormat("#,##0", symbols).format(Long.parseLong(nominal.trim()));
    }

    public static String toRupiahFormat(int nominal) {
        return toRupiahFormat(String.valueOf(nominal));
    }

    /**
     * True when the field holds more than white space.
     */
    public static boolean validateText(EditText editText) {
        return !editText.getText().toString().trim().isEmpty();
    }

    public static boolean validateEmail(EditText editText) {
        // Trimmed first, so spaces typed around the address do not fail the match.
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }
}
