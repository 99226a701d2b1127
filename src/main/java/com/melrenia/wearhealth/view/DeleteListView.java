package com.melrenia.wearhealth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose SlideView rows can be slid open. Each touch is first offered to the row under
 * the finger; while that row slides, the list and the row's children get a cancel instead, so a
 * slide is neither a click nor a scroll.
 */
public class DeleteListView extends ListView {

    private SlideView mFocusedItemView;
    private boolean mSliding;

    public DeleteListView(Context context) {
        super(context);
    }

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSliding = false;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View child = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition());
            mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
        }
        if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
            if (!mSliding) {
                mSliding = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
