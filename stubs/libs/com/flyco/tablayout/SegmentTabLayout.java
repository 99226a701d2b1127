// Stand-in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout), not served here: a plain segmented tab row.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A row of equally wide tab labels in a blue outline. The selected tab is filled blue with white
 * text, the others are white with blue text. A tap selects the tab and tells the listener;
 * setCurrentTab only changes the selection.
 */
public class SegmentTabLayout extends LinearLayout {
    private static final int COLOR = Color.parseColor("#3e99ff");
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    /**
     * The attrs go to LinearLayout only; FlycoTabLayout reads its tl_ styling attributes from
     * them, while this stub's colors, outline and padding are fixed.
     */
    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(Math.round(dp(1)), COLOR);
        outline.setColor(Color.WHITE);
        setBackground(outline);
    }

    /**
     * Here an empty array just leaves the row without tabs; FlycoTabLayout throws an
     * IllegalStateException for null or empty titles.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            int pad = Math.round(dp(6));
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? COLOR : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.WHITE : COLOR);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
