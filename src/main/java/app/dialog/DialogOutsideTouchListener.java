/*
 * Passes touches that land outside a dialog's content area to the dialog as outside touches. The
 * content rectangle is the content view's bounds shifted by the dialog position given at
 * construction. Touches inside it are left to normal handling; all others are copied, rewritten
 * and handed to Dialog.onTouchEvent.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogOutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int     touchSlop;
    private final int     top;
    private final int     left;

    public DialogOutsideTouchListener(Dialog dialog, Rect dialogPos) {
        this.dialog = dialog;
        left = dialogPos.left;
        top = dialogPos.top;
        final ViewConfiguration vc = ViewConfiguration.get(dialog.getContext());
        touchSlop = vc.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        View viewContent = v.findViewById(android.R.id.content);
        // Example: a dialog at left 40 with a content view at left 0 and width 200 gives a
        // horizontal span of 40 to 240.
        int contentLeft = left + viewContent.getLeft();
        int contentRight = contentLeft + viewContent.getWidth();
        int contentTop = top + viewContent.getTop();
        int contentBottom = contentTop + viewContent.getHeight();
        RectF popRect = new RectF(contentLeft, contentTop, contentRight, contentBottom);
        if (popRect.contains(event.getX(), event.getY())) {
            return false;
        }
        final MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            copy.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Below Android P the copy always becomes a DOWN placed one pixel beyond the window touch
        // slop, replacing the OUTSIDE action set above. This makes the dialog's bounds check treat
        // it as outside.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            copy.setAction(MotionEvent.ACTION_DOWN);
            copy.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(copy);
    }
}
