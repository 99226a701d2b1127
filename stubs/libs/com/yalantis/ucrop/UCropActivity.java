// Stand-in for uCrop's crop screen (com.yalantis.ucrop), not served here: crops without user interaction.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source image, cuts the largest centred part with the requested aspect ratio, scales
 * it down to fit the largest result size, writes it to the destination (PNG if its name ends in
 * .png, JPEG otherwise) and finishes with RESULT_OK and the destination Uri. If the image cannot
 * be read or written it finishes with RESULT_CANCELED.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            bitmap = crop(bitmap, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            String name = destination.getLastPathSegment();
            Bitmap.CompressFormat format = name != null && name.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                if (out == null) {
                    throw new IOException("cannot write " + destination);
                }
                bitmap.compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Centre crop to ratioX:ratioY (none if a ratio is 0), then scale down to fit maxX x maxY (none if 0). */
    private static Bitmap crop(Bitmap src, float ratioX, float ratioY, int maxX, int maxY) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) w / h > ratio) {
                w = Math.max(1, Math.round(h * ratio));
            } else {
                h = Math.max(1, Math.round(w / ratio));
            }
            src = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        }
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            src = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return src;
    }
}
