package org.dordevex.dark;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontHelper {
    /**
     * Loads the font at assetPath from the assets and sets it as the Typeface default named
     * typefaceName, e.g. "MONOSPACE".
     */
    public static void setDefaultFont(Context context, String typefaceName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(typefaceName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
