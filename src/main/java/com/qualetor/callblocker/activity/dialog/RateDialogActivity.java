/*
 * Rating prompt with five star buttons, a later button, a rate button and a looping mascot
 * animation. Every star, whatever its position, and the rate button open the app store page for
 * this app's own package name and then close the screen; the later button only closes it. Building
 * the view logs a show event and sets the rate-dialog flag in AppPrefs, so both happen on display,
 * before the user makes any choice.
 */
package com.qualetor.callblocker.activity.dialog;

import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import animation.AnimationStopListener;
import animation.ViewAnimation;

public class RateDialogActivity extends BaseActivity {
  private TextView titleText;
  private TextView subtitleText;
  private ImageView starImage1;
  private ImageView starImage2;
  private ImageView starImage3;
  private ImageView starImage4;
  private ImageView starImage5;
  private TextView laterButton;
  private TextView rateButton;
  private ImageView mascotImage;

  @Override protected void initData() {
    super.initData();
    // Loop the mascot animation, mirrored in right-to-left layouts
    if (isRtl) {
      // The two branches differ only in rotation direction, (-10, 30) here against (10, -30)
      // below. Both use the same upward translation of 29, a 1000 ms duration and a repeat count
      // of -1. The onStop listener does nothing.
      ViewAnimation.animate(mascotImage).next().rotate(-10, 30).next().translate(0, -29).ease().duration(1000).repeat(-1).setListener(new AnimationStopListener() {
        @Override public void onStop() {
        }
      }).start();
    } else {
      ViewAnimation.animate(mascotImage).next().rotate(10, -30).next().translate(0, -29).ease().duration(1000).repeat(-1).setListener(new AnimationStopListener() {
        @Override public void onStop() {
        }
      }).start();
    }
  }

  @Override protected void initView() {
    // Must come before setContentView, because window features cannot be requested once content
    // exists.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    setContentView(R.layout.activity_rate_dialog);
    titleText = findViewById(R.id.rate_title_text);
    subtitleText = findViewById(R.id.subtitle_text);
    starImage1 = findViewById(R.id.btn_star_image_1);
    starImage2 = findViewById(R.id.btn_star_image_2);
    starImage3 = findViewById(R.id.btn_star_image_3);
    starImage4 = findViewById(R.id.btn_star_image_4);
    starImage5 = findViewById(R.id.btn_star_image_5);
    laterButton = findViewById(R.id.btn_later);
    rateButton = findViewById(R.id.btn_rate);
    mascotImage = findViewById(R.id.mascot_image);
    // These look up the same ids as laterButton and rateButton, so they refer to the same view
    // objects; the typefaces and listeners are attached through these locals.
    TextView laterTextView = findViewById(R.id.btn_later);
    TextView rateTextView = findViewById(R.id.btn_rate);
    Typeface font = AppFonts.robotoRegular();
    titleText.setTypeface(font);
    subtitleText.setTypeface(font);
    rateTextView.setTypeface(font);
    laterTextView.setTypeface(font);
    // One listener serves all five stars. The tapped star's id decides how many icons switch to
    // ic_rate_on, from the first star up to the tapped one; for example, star 3 lights stars 1 to
    // 3. Every case then opens the store and finishes, so the count changes only the icons, not
    // where the user is sent.
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        switch (view.getId()) {
          case R.id.btn_star_image_1:
            starImage1.setImageResource(R.drawable.ic_rate_on);
            // Passing this app's own package name makes the store open this app's page.
            AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            break;
          case R.id.btn_star_image_2:
            starImage1.setImageResource(R.drawable.ic_rate_on);
            starImage2.setImageResource(R.drawable.ic_rate_on);
            AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            break;
          case R.id.btn_star_image_3:
            starImage1.setImageResource(R.drawable.ic_rate_on);
            starImage2.setImageResource(R.drawable.ic_rate_on);
            starImage3.setImageResource(R.drawable.ic_rate_on);
            AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            break;
          case R.id.btn_star_image_4:
            starImage1.setImageResource(R.drawable.ic_rate_on);
            starImage2.setImageResource(R.drawable.ic_rate_on);
            starImage3.setImageResource(R.drawable.ic_rate_on);
            starImage4.setImageResource(R.drawable.ic_rate_on);
            AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            break;
          case R.id.btn_star_image_5:
            starImage1.setImageResource(R.drawable.ic_rate_on);
            starImage2.setImageResource(R.drawable.ic_rate_on);
            starImage3.setImageResource(R.drawable.ic_rate_on);
            starImage4.setImageResource(R.drawable.ic_rate_on);
            starImage5.setImageResource(R.drawable.ic_rate_on);
            AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            break;
        }
      }
    };
    starImage1.setOnClickListener(mOnClickListener);
    starImage2.setOnClickListener(mOnClickListener);
    starImage3.setOnClickListener(mOnClickListener);
    starImage4.setOnClickListener(mOnClickListener);
    starImage5.setOnClickListener(mOnClickListener);
    // Closes without opening the store; the AppPrefs flag set while the view was built stays set.
    laterTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
    rateTextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        AppUtils.openAppStore(RateDialogActivity.this, RateDialogActivity.this.getPackageName());
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
    // Runs each time initView runs, so it counts displays, not ratings.
    AnalyticsLogger.getInstance().logEvent("rateDialogShowCount");
    // Set as soon as the prompt is built, before any button is pressed, so Later, Rate and every
    // star leave the same value.
    AppPrefs.setShowRateDialog(true);
  }
}
