/*
 * Gives the light sans-serif system typeface for widget text.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class TextStyle {
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
