/*
 * initView binds the form, changes the save button's background as the number field changes and
 * wires the back, save and country-picker handlers; loadData then preselects the device's country.
 * The chosen country is held in countryCode, which loadData and the picker dialog both write and
 * the save handler reads. A save goes through DisturbListStore, and only a successful save shows a
 * toast, broadcasts the list change and closes the screen.
 */
package com.qualetor.callblocker.activity.disturb.white;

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

import app.adapter.CountryCodeAdapter;
import broadcast.BroadcastActions;
import store.DisturbListStore;
import store.SaveCallback;
import theme.ThemeUtils;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CountryUtils;

import java.util.ArrayList;

/**
 * Lets the user type a number, choose its country and save it as a whitelist entry with the typed
 * name.
 */
public class AddNameWhiteActivity extends BaseActivity {
    private ImageView backButton;
    /**
     * Null until loadData finds a country with a code or the user picks one; if neither happens,
     * entries are saved with a null cc.
     */
    private String countryCode;
    private TextView countryNameView;
    private ImageView countryPickerButton;
    /**
     * Resolved once from the theme attribute with bg_button_dialog as the fallback, and reapplied
     * by the text watcher whenever the number field holds nothing but separators.
     */
    private int idleBackground;
    private TextInputEditText nameInput;
    private TextInputLayout nameLayout;
    private TextInputEditText numberInput;
    private TextInputLayout numberLayout;
    private FrameLayout saveButton;
    private TextView saveLabel;
    private FrameLayout hintContainer;
    private TextView titleView;

    @Override
    protected void loadData() {
        super.loadData();
        // The label and code change only when the country info has a code; otherwise the layout's
        // default label and a null code remain.
        CountryCode code = CountryUtils.getCountryInfo(getApplicationContext());
        if (!(code == null || code.country_code == null)) {
            this.countryNameView.setText(code.getCountry_name());
            this.countryCode = code.country_code;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_name_white);
        this.backButton = findViewById(R.id.add_name_go_back);
        this.titleView = findViewById(R.id.activity_title);
        this.hintContainer = findViewById(R.id.add_number_tips);
        this.countryNameView = findViewById(R.id.country_code);
        this.countryPickerButton = findViewById(R.id.country_show);
        this.numberLayout = findViewById(R.id.add_number_text_layout);
        this.numberInput = findViewById(R.id.blocking_number);
        this.nameLayout = findViewById(R.id.add_name_text_layout);
        this.nameInput = findViewById(R.id.blocking_name);
        this.saveButton = findViewById(R.id.add_blacklist_btn);
        this.saveLabel = findViewById(R.id.add_blacklist_btn_text);
        Typeface mFontRobotoRegular = AppFonts.robotoRegular();
        this.titleView.setTypeface(mFontRobotoRegular);
        this.countryNameView.setTypeface(mFontRobotoRegular);
        this.numberInput.setTypeface(mFontRobotoRegular);
        this.nameInput.setTypeface(mFontRobotoRegular);
        this.saveLabel.setTypeface(mFontRobotoRegular);
        this.idleBackground = ThemeUtils.getThemeResource(this, R.attr.bg_dialog_add_number, R.drawable.bg_button_dialog);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNameWhiteActivity.this.finish();
                AddNameWhiteActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numberText = numberInput.getText().toString();
                // A field that is empty once separators are dropped, as the text watcher counts it,
                // makes the click do nothing. The number is stored exactly as typed, separators
                // included.
                if (numberText != null && numberText.replaceAll("[ \\(\\)-]+", "").length() > 0) {
                    BlockCall blocklist = new BlockCall();
                    // The name is trimmed and may be empty; only the number is required.
                    blocklist.setName(nameInput.getText().toString().trim());
                    blocklist.setNumber(numberText);
                    // countryCode holds whatever loadData or the picker dialog set last, possibly
                    // null.
                    blocklist.setCc(countryCode);
                    // Same type value that AddContactsWhiteActivity uses.
                    blocklist.setType(10001);
                    // Entries from this screen carry the typed name, a number and a country code.
                    DisturbListStore.save(blocklist, new SaveCallback() {
                        @Override
                        public void onSaved(boolean isSuccess) {
                            // A failed save leaves the form open with its input so the user can
                            // try again.
                            if (!isSuccess) {
                                return;
                            }
                            Toast.makeText(AddNameWhiteActivity.this, R.string.alert_save_success, Toast.LENGTH_SHORT).show();
                            LocalBroadcastManager.getInstance(AddNameWhiteActivity.this).sendBroadcast(new Intent(BroadcastActions.ACTION_DISTURB_LIST_CHANGED));
                            AddNameWhiteActivity.this.finish();
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        }
                    });
                }
            }
        });
        this.countryPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap and captured by the dialog listener, so the
                // index it receives maps into the same list the adapter shows.
                final ArrayList<CountryCode> countries = AppUtils.getCountryCodes(AddNameWhiteActivity.this);
                CountryCodeAdapter adapter = new CountryCodeAdapter(AddNameWhiteActivity.this, countries);
                new AlertDialog.Builder(AddNameWhiteActivity.this).setTitle(R.string.select_number_country_hint).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A valid pick replaces both the shown name and the code used by the next
                        // save.
                        if (which < countries.size()) {
                            CountryCode code = countries.get(which);
                            AddNameWhiteActivity.this.countryNameView.setText(code.getCountry_name());
                            AddNameWhiteActivity.this.countryCode = code.country_code;
                        }
                    }
                }).show();
            }
        });
        // Only the button background reacts to typing; the save handler rechecks the text itself,
        // so the background is a hint, not a gate.
        this.numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore spaces, parentheses and dashes when deciding whether a number was entered.
                String numberText = s.toString().replaceAll("[ \\(\\)-]+", "");
                // Example: "(555) 01-00" leaves "5550100" and switches to the save background,
                // while " - " leaves an empty string and restores idleBackground.
                if (numberText == null || numberText.length() <= 0) {
                    FrameLayout frameLayout = saveButton;
                    frameLayout.setBackgroundResource(idleBackground);
                } else {
                    saveButton.setBackgroundResource(R.drawable.bg_button_dialog_save);
                }
            }

            // Required by TextWatcher; nothing needs to happen before or after the change.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
