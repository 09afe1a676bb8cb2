/*
 * Takes a number, an optional name and a country code, and saves them as one block entry. initData
 * preselects the device country. The arrow opens a dialog of country codes, and a pick replaces
 * both the shown country name and curCountryCode. The watcher and the click handler share one
 * rule: text made only of spaces, parentheses and hyphens counts as empty. A successful save
 * toasts, broadcasts the list change and closes the screen.
 */
package com.qualetor.callblocker.activity.addblock;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CountryUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.adapter.CountryCodeAdapter;
import broadcast.BroadcastActions;
import theme.ThemeUtils;

import java.util.ArrayList;

/**
 * Saves a typed number with the chosen country code as a block entry of type 10001 and the typed
 * name.
 */
public class AddNameBlockActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private FrameLayout dialRoot;
    private TextView codeText;
    private ImageView codeArrow;
    private TextInputLayout inputLayout;
    private TextInputEditText inputEdit;
    private TextInputLayout nameInputLayout;
    private TextInputEditText nameInputEdit;
    private FrameLayout addBtnView;
    private TextView addBtnText;
    /**
     * Null until initData finds a country or the user picks one; if neither happens, the entry is
     * saved with a null country code.
     */
    private String curCountryCode;
    /**
     * Theme background used while the input is effectively empty, with shape_rect_gradient_fdc9 as
     * the fallback.
     */
    private int curBackgroundId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_name);
        backImage = findViewById(R.id.image_back);
        titleText = findViewById(R.id.text_title);
        dialRoot = findViewById(R.id.root_dial);
        codeText = findViewById(R.id.text_code);
        codeArrow = findViewById(R.id.arrow_nation);
        inputLayout = findViewById(R.id.layout_input);
        inputEdit = findViewById(R.id.edit_input);
        nameInputLayout = findViewById(R.id.layout_name_input);
        nameInputEdit = findViewById(R.id.edit_name_input);
        addBtnView = findViewById(R.id.view_addblock_btn);
        addBtnText = findViewById(R.id.text_addblock_btn);
        Typeface robotoRegular = AppFonts.robotoRegular();
        titleText.setTypeface(robotoRegular);
        codeText.setTypeface(robotoRegular);
        inputEdit.setTypeface(robotoRegular);
        nameInputEdit.setTypeface(robotoRegular);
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
                // Unlike the watcher, this keeps the raw text, so spaces, parentheses and hyphens
                // stay in the saved number. As in the watcher, text of only those counts as empty.
                String number = inputEdit.getText().toString();
                if (number != null && number.replaceAll("[ \\(\\)-]+", "").length() > 0) {
                    BlockCall blockCall = new BlockCall();
                    // The name is trimmed, so "  Bob " is stored as "Bob", and an empty field
                    // gives an empty name.
                    blockCall.setName(nameInputEdit.getText().toString().trim());
                    blockCall.setNumber(number);
                    // Uses whatever code is current when the button is tapped, so a dialog pick
                    // overrides the preselected country.
                    blockCall.setCc(curCountryCode);
                    blockCall.setType(10001);

                    BlockCallStore.addBlockCall(blockCall, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                            if (!success) {
                                return;
                            }
                            // The toast and the broadcast both happen before finish; a failed save
                            // skips both and keeps the screen open.
                            Toast.makeText(AddNameBlockActivity.this, R.string.block_sucess, Toast.LENGTH_SHORT).show();
                            LocalBroadcastManager.getInstance(AddNameBlockActivity.this).sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
                            finish();
                            overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });
                }
            }
        });

        codeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reloaded on each arrow tap. Dialog positions index into this same
                // list because the adapter is built from it.
                final ArrayList<CountryCode> countryCodes = AppUtils.getCountryCodes(AddNameBlockActivity.this);
                CountryCodeAdapter adapter = new CountryCodeAdapter(AddNameBlockActivity.this, countryCodes);
                AlertDialog.Builder itemDialog = new AlertDialog.Builder(AddNameBlockActivity.this);
                itemDialog.setTitle(R.string.choosecode);
                itemDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A position outside the list leaves the current selection unchanged.
                        if (which < countryCodes.size()) {
                            CountryCode countryCode = countryCodes.get(which);
                            codeText.setText(countryCode.getCountry_name());
                            // The code is read from the field while the label uses
                            // getCountry_name, so both come from the same picked entry.
                            curCountryCode = countryCode.country_code;
                        }
                    }
                });
                itemDialog.show();
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same emptiness rule as the click handler: for example "(555)" turns the button
                // on, while "( )" does not.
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
        super.initData();
        // When no country info or code is found, codeText keeps its layout text and curCountryCode
        // stays null.
        CountryCode countryCode = CountryUtils.getCountryInfo(getApplicationContext());
        if (countryCode != null && countryCode.country_code != null) {
            codeText.setText(countryCode.getCountry_name());
            curCountryCode = countryCode.country_code;
        }
    }
}
