/*
 * Saves a typed prefix as a block entry of type 10002, with no name and no country code. A text
 * watcher switches the add button to its enabled drawable while the input holds anything besides
 * spaces, parentheses and hyphens, and back to the theme's default otherwise. A click applies the
 * same emptiness rule, stores the text as typed and, when the save succeeds, broadcasts the list
 * change, toasts and closes.
 */
package com.qualetor.callblocker.activity.addblock;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import store.BlockCallStore;
import store.SaveCallback;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.utils.AppFonts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import broadcast.BroadcastActions;
import theme.ThemeUtils;

public class AddNameBeginBlockActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private FrameLayout dialRoot;
    private TextView codeText;
    private ImageView codeArrow;
    private TextInputLayout inputLayout;
    private TextInputEditText inputEdit;
    private FrameLayout addBtnView;
    private TextView addBtnText;
    /**
     * Resolved from the theme's addblockBtnBackground attribute, falling back to
     * shape_rect_gradient_fdc9. It is restored whenever the input becomes effectively empty.
     */
    private int curBackgroundId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_name_begin);
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        dialRoot = findViewById(R.id.root_dial);
        codeText = findViewById(R.id.text_code);
        codeArrow = findViewById(R.id.arrow_nation);
        inputLayout = findViewById(R.id.layout_input);
        inputEdit = findViewById(R.id.edit_input);
        addBtnView = findViewById(R.id.view_addblock_btn);
        addBtnText = findViewById(R.id.text_addblock_btn);
        Typeface robotoRegular = AppFonts.robotoRegular();
        titleText.setTypeface(robotoRegular);
        codeText.setTypeface(robotoRegular);
        inputEdit.setTypeface(robotoRegular);
        addBtnText.setTypeface(robotoRegular);
        curBackgroundId = ThemeUtils.getThemeResource(this,
                R.attr.addblockBtnBackground, R.drawable.shape_rect_gradient_fdc9);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
            }
        });

        addBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = inputEdit.getText().toString();
                // Like the watcher, input of only spaces, hyphens or parentheses counts as empty.
                // The text is stored as typed, with no stripping.
                if (number != null && number.replaceAll("[ \\(\\)-]+", "").length() > 0) {
                    BlockCall blockCall = new BlockCall();
                    blockCall.setNumber(number);
                    // Type 10002 marks this entry apart from the full-number entries of type 10001
                    // saved by the other add screens.
                    blockCall.setType(10002);

                    BlockCallStore.addBlockCall(blockCall, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                            // A failed save leaves the screen open, with no message and no
                            // broadcast.
                            if (!success) {
                                return;
                            }
                            LocalBroadcastManager.getInstance(AddNameBeginBlockActivity.this).sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
                            Toast.makeText(AddNameBeginBlockActivity.this, R.string.block_sucess, Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern drops every run of spaces, parentheses and hyphens. For example "( -
                // )" becomes "" and keeps the default look, while "(12)" becomes "12" and turns
                // the button on.
                String number = s.toString().replaceAll("[ \\(\\)-]+", "");
                if (number != null && number.length() > 0) {
                    addBtnView.setBackgroundResource(R.drawable.shape_rect_gradient_fdc9_enabled);
                } else {
                    addBtnView.setBackgroundResource(curBackgroundId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Only the base setup runs; unlike AddNameBlockActivity, no country is preselected.
        super.initData();
    }
}
