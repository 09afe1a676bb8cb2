/*
 * Form that adds one number to the white list: the user types a number and an optional name, may
 * change the country taken from CountryUtils, and taps save. A text watcher switches the save
 * button between the enabled drawable and a theme-dependent disabled one as the number field turns
 * empty or non-empty, ignoring spaces, parentheses and hyphens. The click handler applies the same
 * test before it builds a BlockCall and passes it to WhiteListStore.save. Only after a successful
 * save does it show a toast, broadcast ACTION_WHITE_LIST_CHANGED and close. countryCode is shared
 * state: loadData and the picker dialog write it, and the save reads it.
 */
package com.qualetor.callblocker.activity.white;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CountryUtils;

import java.util.ArrayList;

import app.adapter.CountryCodeAdapter;
import broadcast.BroadcastActions;
import store.WhiteListStore;
import store.SaveCallback;
import theme.ThemeUtils;

/**
 * Form for adding a number by hand. The entry is saved with the typed name, the typed text, the
 * chosen country code and type 10001, the same type WhiteRecentActivity stores.
 */
public class WhiteEnterNumberActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private FrameLayout footerLayout;
    private TextView countryNameText;
    private ImageView countryPickerButton;
    private TextInputLayout numberInputLayout;
    private TextInputEditText numberInput;
    private TextInputLayout nameInputLayout;
    private TextInputEditText nameInput;
    private FrameLayout saveButton;
    private TextView saveLabel;

    /**
     * Resource id resolved once in initViews; the text watcher puts it back whenever the number
     * field becomes empty.
     */
    private int defaultBackground;
    /**
     * Country code stored with the entry; it stays null if neither CountryUtils nor the picker
     * supplies one, and the last picker choice wins.
     */
    private String countryCode;

    @Override
    protected void loadData() {
        super.loadData();
        CountryCode currentCountry = CountryUtils.getCountryInfo(getApplicationContext());
        // An unknown country, or one without a code, leaves both the label and countryCode
        // unchanged.
        if (currentCountry != null && currentCountry.country_code != null) {
            countryNameText.setText(currentCountry.getCountry_name());
            countryCode = currentCountry.country_code;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_enter_number);
        backButton = findViewById(R.id.enter_number_back);
        titleText = findViewById(R.id.enter_number_title);
        footerLayout = findViewById(R.id.footer_layout);
        countryNameText = findViewById(R.id.country_name);
        countryPickerButton = findViewById(R.id.country_picker_arrow);
        numberInputLayout = findViewById(R.id.nl_edit);
        numberInput = findViewById(R.id.edit);
        nameInputLayout = findViewById(R.id.nl_edit_name);
        nameInput = findViewById(R.id.edit_name);
        saveButton = findViewById(R.id.save_layout);
        saveLabel = findViewById(R.id.save);
        Typeface robotoRegular = AppFonts.robotoRegular();
        titleText.setTypeface(robotoRegular);
        countryNameText.setTypeface(robotoRegular);
        numberInput.setTypeface(robotoRegular);
        nameInput.setTypeface(robotoRegular);
        saveLabel.setTypeface(robotoRegular);
        // Disabled save background taken from the theme attribute, with a drawable fallback
        defaultBackground = ThemeUtils.getThemeResource(this, R.attr.rounded_corners_disable, R.drawable.rounded_corners_disable_dark);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The raw text is saved as typed, separators included. Input that is empty once
                // separators are dropped, as the text watcher counts it, saves nothing.
                String number = numberInput.getText().toString();
                // Example: "(555) 12-34" strips to "5551234", so it is saved as "(555) 12-34"; " (
                // - ) " strips to "" and the tap does nothing.
                if (number != null && number.replaceAll("[ \\(\\)-]+", "").length() > 0) {
                    BlockCall blockCall = new BlockCall();
                    // The name is trimmed and may end up empty; the number is not trimmed.
                    blockCall.setName(nameInput.getText().toString().trim());
                    blockCall.setNumber(number);
                    blockCall.setCc(countryCode);
                    blockCall.setType(10001);
                    WhiteListStore.save(blockCall, new SaveCallback() {
                        @Override
                        public void onSaved(boolean success) {
                            // After a failed save the form stays open with no message, so the user
                            // can tap again.
                            if (!success) {
                                return;
                            }
                            Toast.makeText(WhiteEnterNumberActivity.this, R.string.number_blocked, Toast.LENGTH_SHORT).show();
                            // The broadcast goes out before finishing, so a WhiteActivity that is
                            // still alive reloads its list with the new entry.
                            LocalBroadcastManager.getInstance(WhiteEnterNumberActivity.this)
                                    .sendBroadcast(new Intent(BroadcastActions.ACTION_WHITE_LIST_CHANGED));
                            finish();
                            overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
                        }
                    });
                }
            }
        });
        countryPickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The country list is loaded on each tap and captured by the dialog listener, so
                // click positions index into this same list.
                final ArrayList<CountryCode> countries = AppUtils.getCountryCodes(WhiteEnterNumberActivity.this);
                final CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(WhiteEnterNumberActivity.this,
                        countries);
                new AlertDialog.Builder(WhiteEnterNumberActivity.this)
                        .setTitle(R.string.select_country)
                        .setAdapter(countryCodeAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                // Guards against a position past the end of the list; a valid pick
                                // updates both the label and the field read at save time.
                                if (position < countries.size()) {
                                    CountryCode countryCode = countries.get(position);
                                    countryNameText.setText(countryCode.getCountry_name());
                                    // Qualified with the outer class because the local countryCode
                                    // above shadows the field.
                                    WhiteEnterNumberActivity.this.countryCode = countryCode.country_code;
                                }
                            }
                        })
                        .show();
            }
        });
        // Only onTextChanged does work; the other two callbacks are empty.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The pattern is the same as the save check, so the button looks enabled exactly
                // when a tap would save. For example, "555" gets the enabled drawable and "--"
                // gets the disabled one.
                String stripped = charSequence.toString().replaceAll("[ \\(\\)-]+", "");
                if (stripped != null && stripped.length() > 0) {
                    saveButton.setBackgroundResource(R.drawable.rounded_corners_enable);
                } else {
                    saveButton.setBackgroundResource(defaultBackground);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

}
