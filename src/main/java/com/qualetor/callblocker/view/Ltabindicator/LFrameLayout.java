package com.qualetor.callblocker.view.Ltabindicator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A tab's frame: shows a colour while pressed, and may hold a click back until the press shows. */
public class LFrameLayout extends FrameLayout {
    private boolean delayClick;

    public LFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour shown while the tab is pressed. */
    public void setColor(int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        setBackground(states);
    }

    public void setDelayClick(boolean delayClick) {
        this.delayClick = delayClick;
    }

    @Override
    public boolean performClick() {
        if (delayClick) {
            return post(super::performClick);
        }
        return super.performClick();
    }
}
