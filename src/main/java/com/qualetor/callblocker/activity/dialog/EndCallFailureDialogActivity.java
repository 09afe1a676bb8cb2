/*
 * A full-screen, title-less screen with a message, a close button, and a button that opens the
 * notification-listener settings and then shows a permission tip. All setup happens in initView;
 * initData adds nothing beyond BaseActivity. Both buttons end the screen with the same slide
 * animation.
 */
package com.qualetor.callblocker.activity.dialog;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.PermisionTipActivity;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.PermissionUtils;

public class EndCallFailureDialogActivity extends BaseActivity {
  private TextView titleText;
  private TextView messageText;
  private TextView hintText;
  private FrameLayout permissionButton;
  private TextView actionText;
  private ImageView closeButton;

  @Override protected void initData() {
    super.initData();
  }

  @Override protected void initView() {
    // FLAG_FULLSCREEN hides the status bar for this window.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Android requires window features to be requested before content is added, so this must stay
    // ahead of setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    setContentView(R.layout.activity_endcall_failure_dialog);
    titleText = findViewById(R.id.end_call_failure_title);
    messageText = findViewById(R.id.message_text);
    hintText = findViewById(R.id.hint_text);
    permissionButton = findViewById(R.id.permission_button);
    actionText = findViewById(R.id.action_text);
    closeButton = findViewById(R.id.close_button);
    Typeface font = AppFonts.robotoRegular();
    titleText.setTypeface(font);
    messageText.setTypeface(font, Typeface.BOLD);
    hintText.setTypeface(font);
    actionText.setTypeface(font);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
    permissionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The settings screen is started first and the tip 300 ms later, so the tip activity is
        // started after settings.
        PermissionUtils.openNotificationListenerSettings(EndCallFailureDialogActivity.this);
        // Show the permission tip shortly after this dialog is closed
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            PermisionTipActivity.launch(EndCallFailureDialogActivity.this, getString(R.string.dialogui_enable_notification_permission));
          }
        }, 300);
        // Finishes at once, without waiting for the delayed tip.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
  }
}
