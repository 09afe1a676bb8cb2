/*
 * Shows a themed dialog that can host a native ad and reports when it is dismissed. The
 * constructor stores the ad, the close-button listener and a typeface. onCreate inflates the
 * layout and fills the ad container only when an ad was given. It also applies the typeface to the
 * title and message and wires the close button. dismiss() notifies the registered DismissListener
 * after the dialog itself is dismissed.
 */
package app.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.NativeAdPopulator;
import com.qualetor.callblocker.view.LImageButton;

public class NativeAdDialog extends Dialog {



    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Optional; dismiss() checks it for null, so it may be left unset.
     */
    public DismissListener dismissListener;
    private NativeAd nativeAd;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private Typeface typeface;

    private View.OnClickListener clickListener;

    public NativeAdDialog(Context context, int themeResId, NativeAd menuNativeAd, View.OnClickListener clickListener) {
        super(context, themeResId);
        this.clickListener = clickListener;
        typeface = AppFonts.robotoRegular();
        this.nativeAd = menuNativeAd;
    }

    /**
     * The listener runs after super.dismiss() has returned, once for each call to this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("wjjj","zoule");
        setContentView(R.layout.native_ad_dialog);
        // The close button gets only the listener passed to the constructor; the dialog adds no
        // dismiss behaviour of its own to it.
        ImageView vClose = (LImageButton) findViewById(R.id.ivClose);

        FrameLayout flAdContainer = findViewById(R.id.flAdContainer);
        // Without an ad the container is left as the layout defines it. With one, any earlier
        // children are removed before the populated ad view is added and shown.
        if (nativeAd != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_content, null);
            NativeAdPopulator.populate(nativeAd, adView, false);
            flAdContainer.removeAllViews();
            flAdContainer.addView(adView);
            flAdContainer.setVisibility(View.VISIBLE);
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeface);

        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setTypeface(typeface);
        vClose.setOnClickListener(clickListener);
    }
}
