/*
 * Do-not-disturb screen. All its state lives in ModePreference: each click writes there and then
 * calls refreshSettingsUi, which redraws the switch and both times from the stored values.
 * BaseActivity also calls refreshSettingsUi on every resume, so changes made elsewhere show on
 * return. Start and end are stored as minutes since midnight.
 */
package com.qualetor.callblocker.activity.disturb;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.NotificationHelper;
import com.qualetor.callblocker.utils.TimeFormatter;

import preference.ModePreference;

/**
 * The do-not-disturb screen: turns it on (with its ongoing notification) and off, sets its daily
 * hours, and opens the list of numbers that may still ring.
 */
public class NoDisturbActivity extends BaseActivity implements View.OnClickListener {
    private SwitchCompat disturbSwitch;
    private TextView startText;
    private TextView endText;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_no_disturb);
        disturbSwitch = findViewById(R.id.disturb_switch);
        startText = findViewById(R.id.disturb_start_time);
        endText = findViewById(R.id.disturb_end_time);
        findViewById(R.id.disturb_back).setOnClickListener(this);
        findViewById(R.id.disturb_row).setOnClickListener(this);
        findViewById(R.id.disturb_start_row).setOnClickListener(this);
        findViewById(R.id.disturb_end_row).setOnClickListener(this);
        findViewById(R.id.disturb_allowed_row).setOnClickListener(this);
    }

    @Override
    protected void refreshSettingsUi() {
        // Runs from onResume, after initViews has set these fields during onCreate.
        disturbSwitch.setChecked(ModePreference.isEnabled());
        // Minutes split into hour and minute: a stored 1350 gives 22 and 30, shown as 22:30.
        startText.setText(TimeFormatter.formatTimeOfDay(ModePreference.getStart() / 60, ModePreference.getStart() % 60));
        endText.setText(TimeFormatter.formatTimeOfDay(ModePreference.getEnd() / 60, ModePreference.getEnd() % 60));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.disturb_back) {
            goBack();
        } else if (id == R.id.disturb_row) {
            // Toggles from the stored value, not from what the switch shows.
            boolean enabled = !ModePreference.isEnabled();
            ModePreference.setEnabled(enabled);
            // The ongoing notification follows the flag: shown when turning on, cancelled when
            // turning off.
            if (enabled) {
                NotificationHelper.showDisturbNotification(this);
            } else {
                NotificationHelper.cancelNotification(this);
            }
            refreshSettingsUi();
        } else if (id == R.id.disturb_start_row || id == R.id.disturb_end_row) {
            final boolean start = id == R.id.disturb_start_row;
            int minutes = start ? ModePreference.getStart() : ModePreference.getEnd();
            // The picker opens at the stored time, in 24-hour mode since the last argument is
            // true.
            new TimePickerDialog(this, (picker, hour, minute) -> {
                // Hour and minute back to minutes since midnight: 7:15 gives 435.
                int picked = hour * 60 + minute;
                // setSchedule takes both ends, so the side not being edited is re-read and written
                // back unchanged.
                ModePreference.setSchedule(start ? picked : ModePreference.getStart(), start ? ModePreference.getEnd() : picked);
                refreshSettingsUi();
            }, minutes / 60, minutes % 60, true).show();
        } else if (id == R.id.disturb_allowed_row) {
            startActivity(new Intent(this, DisturbCustomActivity.class));
        }
    }
}
