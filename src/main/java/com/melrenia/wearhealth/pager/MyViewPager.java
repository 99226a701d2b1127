package com.melrenia.wearhealth.pager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's pager: a LazyViewPager whose pages are switched by the bottom menu only.
 */
public class MyViewPager extends LazyViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
