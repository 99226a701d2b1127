package com.melrenia.wearhealth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Picture composition.
 */
public class ImageUtil {
    /**
     * A copy of src with watermark drawn in its bottom left corner, paddingLeft and paddingBottom
     * dp away from the edges.
     */
    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap watermark,
                                                   int paddingLeft, int paddingBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, paddingLeft * density,
                result.getHeight() - watermark.getHeight() - paddingBottom * density, null);
        return result;
    }
}
