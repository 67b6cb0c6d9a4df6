/*
 * Picasso transformation that crops a bitmap to its centred square and draws it as an anti-aliased
 * circle into a new bitmap. It recycles the intermediate bitmaps, and key() returns a fixed string
 * that Picasso uses in its cache key.
 */
package org.dordevex.dark;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets centre the square: a 200x100 source gives size 100, x = 50 and y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers the whole bitmap, so the
        // source is recycled only when a new square was made.
        if (squaredBitmap != source) {
            source.recycle();
        }

        // Uses the square's config, as source may have been recycled.
        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The shader has already drawn into bitmap, so the square can be released; the returned
        // bitmap is a separate object.
        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
