package com.galrelio.buraco.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets fonts shipped in the assets on text views. Each font file is read once and kept for the
 * life of the process.
 */
public class TypefaceUtil {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private TypefaceUtil() {
    }

    /**
     * @param assetPath path of the font inside the assets, e.g. "fonts/BebasNeue.ttf"
     */
    public static void setTypeface(Context context, TextView textView, String assetPath) {
        Typeface typeface;
        synchronized (TYPEFACES) {
            typeface = TYPEFACES.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                TYPEFACES.put(assetPath, typeface);
            }
        }
        textView.setTypeface(typeface);
    }
}
