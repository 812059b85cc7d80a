/*
 * Bitmap helpers for the widget: decoding an image file, box-blurring a bitmap and rendering a
 * string into a bitmap sized to fit it. Each helper returns a new bitmap.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class ImageUtils {
    /** Decodes an image file; null when there is none. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A box blur: each pixel becomes the mean of the pixels within radius of it. */
    public static Bitmap applyBlur(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Cost grows with w*h*(2*radius+1)^2, since every window is summed from scratch.
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each of the four 8-bit channels, alpha included, is summed separately and then
                // divided by n, the number of pixels actually in the window. Near the edges the
                // window is clipped, so a corner pixel with radius 2 averages 9 pixels, not 25.
                int[] sum = new int[4];
                int n = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int p = in[yy * w + xx];
                        for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xff;
                        n++;
                    }
                }
                int p = 0;
                // Integer division truncates: a single 255 among the 25 pixels of a radius-2
                // window gives 10.
                for (int c = 0; c < 4; c++) p |= (sum[c] / n) << (c * 8);
                out[y * w + x] = p;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A bitmap just big enough for the text. */
    public static Bitmap drawText(Context context, String text, Typeface typeface, int sizePx, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(sizePx);
        paint.setColor(color);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // The height spans ascent (negative) to descent, and drawing at baseline -ascent puts the
        // top of the ascent at row 0. Both sizes are kept at least 1 because createBitmap rejects
        // zero, as empty text would give.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
