/*
 * Shows a small tip screen whose headline is the text handed to launch, and closes it with a
 * slide-down animation when either the close icon or the method area is tapped. launch stores the
 * text under the "title" extra, and initData reads it back into the headline view found by
 * initView, finishing at once when the extra is missing.
 */
package com.qualetor.callblocker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;

public class PermisionTipActivity extends BaseActivity {

    private ImageView icon;
    private ImageView close;
    private TextView title;
    private TextView message;
    private View target;

    /**
     * Starts the tip screen with msg as its headline, and can be called from a non-activity
     * context such as the application context.
     */
    public static void launch(Context context, String msg) {

        Intent intent = new Intent(context, PermisionTipActivity.class);
        intent.putExtra("title", msg);
        // A new task is needed here because starting an activity from a context that is not an
        // activity fails without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads the same "title" key that launch writes. It relies on initView having already
        // found the headline view.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            this.title.setText(title);
        } else {
            // With no text there is nothing to show, so the screen closes instead of appearing
            // empty.
            finish();
        }
    }

    @Override
    protected void initView() {
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.act_bg));
        requestWindowFeature(1);
        setContentView(R.layout.screen_tip);
        target = findViewById(R.id.method_area);
        close = findViewById(R.id.method_close);
        title = findViewById(R.id.text_desc);
        message = findViewById(R.id.text_desc2);
        icon = findViewById(R.id.image_icon);
        Typeface typeface = AppFonts.robotoRegular();
        title.setTypeface(typeface);
        message.setTypeface(typeface);
        // The close icon and the method area share the same exit: finish, then the slide-down
        // transition.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermisionTipActivity.this.finish();
                PermisionTipActivity.this.overridePendingTransition(R.anim.push_from_zero, R.anim.push_to_down);
            }
        });
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermisionTipActivity.this.finish();
                PermisionTipActivity.this.overridePendingTransition(R.anim.push_from_zero, R.anim.push_to_down);
            }
        });
    }
}
