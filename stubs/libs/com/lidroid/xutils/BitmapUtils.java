// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), not served here: hands image loading on to Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URL (or file path) into an ImageView, using Glide.
 */
public class BitmapUtils {
    private final Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    public void display(ImageView container, String uri) {
        Glide.with(mContext).load(uri).into(container);
    }
}
