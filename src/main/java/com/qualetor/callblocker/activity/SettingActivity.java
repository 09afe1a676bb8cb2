/*
 * Shows the call settings screen: four rows that each flip a stored on/off preference, a language
 * picker, privacy and terms links, and two rows that open data rectify and data delete after phone
 * verification. In onClick each toggle writes AppPrefs first and then sets its switch and
 * accessibility text to match. refreshSettingsUi goes the other way, reading the same preferences
 * and the stored language code into the views. The rectify and delete rows share a one-day gate
 * and record their choice in pendingDelete. They then launch the FirebaseUI phone sign-in, and
 * onActivityResult reads that flag when sign-in succeeds. Picking a different language saves it,
 * sets a static flag and reopens this screen, and the flag later makes leaving the screen start
 * MainActivity.
 */
package com.qualetor.callblocker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.boom.PermissionGuide;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;
import app.overlay.CallBlockerOverlay;
import api.RectifyApi;
import api.RectifyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is the single click listener for every clickable row, and onClick tells the rows
 * apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{


	private ImageView back_btn;
	private TextView toolbar_title;
	private TextView settings_label;

	private ConstraintLayout option_one;
	private TextView option_one_label;
	private SwitchCompat option_one_switch;

	private ConstraintLayout option_four;
	private TextView option_four_label;
	private SwitchCompat option_four_switch;

	private ConstraintLayout option_two;
	private TextView option_two_label;
	private SwitchCompat option_two_switch;

	private LinearLayout language;
	private TextView language_label;
	private ImageView language_forward_icon;

	private TextView more_label;
	private LinearLayout rate;
	private TextView version_title_label;
	private TextView rate_label;

	private TextView privacy_label;
	private TextView termsofservices_label;

	private ConstraintLayout option_three;
	private TextView option_three_label;
	private SwitchCompat option_three_switch;
	/**
	 * Carries the user's choice across the sign-in screen: the delete row sets it true and the
	 * rectify row sets it false, and onActivityResult reads and clears it only after a successful
	 * sign-in.
	 */
	private boolean pendingDelete;

	private LinearLayout verify_phone;
	private TextView verify_phone_label;
	private LinearLayout delete_my_info;
	private TextView delete_my_info_label;



	private boolean isLoaded = false;
	private int counter = 0;

	/**
	 * onActivityResult handles only results carrying this code; any other request code passes only
	 * through the superclass call.
	 */
	private int signInRequestCode = 970;

	/**
	 * Each toggle row flips the stored preference first and then sets the switch and its content
	 * description to the new value, so the switch always mirrors AppPrefs rather than its own
	 * touch state.
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			case R.id.op_one_row:
				if (AppPrefs.getShowDialogForContacts())
				{
					AppPrefs.setShowDialogForContacts(false);

					option_one_switch.setChecked(false);
					option_one_switch.setContentDescription(getString(R.string.switchaccessibility_off));
				}
				else
				{
					AppPrefs.setShowDialogForContacts(true);

					option_one_switch.setChecked(true);
					option_one_switch.setContentDescription(getString(R.string.switchaccessibility_on));
				}
				break;

			case R.id.op_four_row:
				if (AppPrefs.getShowDialogForUnknown())
				{
					AppPrefs.setShowDialogForUnknown(false);

					option_four_switch.setChecked(false);
					option_four_switch.setContentDescription(getString(R.string.switchaccessibility_off));
				}
				else
				{
					AppPrefs.setShowDialogForUnknown(true);

					option_four_switch.setChecked(true);
					option_four_switch.setContentDescription(getString(R.string.switchaccessibility_on));
				}
				break;

			case R.id.op_two_row:
				if (AppPrefs.getShowDialogForOutgoing())
				{
					AppPrefs.setShowDialogForOutgoing(false);

					option_two_switch.setChecked(false);
					option_two_switch.setContentDescription(getString(R.string.switchaccessibility_off));
				}
				else
				{
					AppPrefs.setShowDialogForOutgoing(true);

					option_two_switch.setChecked(true);
					option_two_switch.setContentDescription(getString(R.string.switchaccessibility_on));
				}
				break;


			// back_btn is bound to this id in initViews, so this is the back arrow. If the
			// language changed during this visit, MainActivity is started before finishing so the
			// main screen is built again in the new language. Otherwise the screen just closes.
			case R.id.lang_change_row:
				if (AppUtils.languageChanged)
				{
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					startActivity(intent);
				}
				SettingActivity.this.finish();
				SettingActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				break;

			case R.id.lang_list_row:

				// The order here fixes the dialog positions. Each name must equal, character for
				// character, a name tested in the chain below and a label set in
				// refreshSettingsUi. A name that matches none of them is treated as English.
				final ArrayList<String> languageNames = new ArrayList<>();
				languageNames.add("English");
				languageNames.add("العربية");
				languageNames.add("Espanol");
				languageNames.add("Português");
				languageNames.add("Indonesia");
				languageNames.add("اردو");
				languageNames.add("বাংলা ভাষা");
				languageNames.add("አማርኛ");
				languageNames.add("हिन्दी");
				languageNames.add("русский");
				languageNames.add("한국어");
				// The same escaped form is used in the comparison below and in refreshSettingsUi,
				// and all three must stay identical or this entry falls through to English.
				languageNames.add("Franc\u0327ais");
				languageNames.add("Türk");
				languageNames.add("Українська Мова");
				languageNames.add("简体中文");
				languageNames.add("繁体中文");
				languageNames.add("italiano");
				languageNames.add("فارسی");

				ArrayAdapter<String> countryListArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languageNames);
				new AlertDialog.Builder(this)
						.setAdapter(countryListArrayAdapter, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int position) {

								// The position always comes from the adapter over this same list,
								// so this only guards the get call against an index outside the
								// list.
								if (position < languageNames.size()) {

									String language = languageNames.get(position);
									if("العربية".equals(language))
									{
										if (LogUtils.debuggable) {
											LogUtils.logError("lang", "language: "+language);
										}
										changeLanguage("ar");
									}else if("Espanol".equals(language))
									{
										changeLanguage("es");
									}
									else if("Português".equals(language))
									{
										changeLanguage("pt");
									}
									else if("Indonesia".equals(language))
									{
										changeLanguage("in");
									}else if("اردو".equals(language)) {
										changeLanguage("ur");
									}else if("বাংলা ভাষা".equals(language)) {
										changeLanguage("bn");
									}
									else if("አማርኛ".equals(language))
									{
										changeLanguage("am");
									}
									else if("हिन्दी".equals(language))
									{
										changeLanguage("hi");
									}
									else if("русский".equals(language))
									{
										changeLanguage("ru");
									}
									else if("Franc\u0327ais".equals(language))
									{
										changeLanguage("fr");
									}
									else if("한국어".equals(language))
									{
										changeLanguage("ko");
									}
									else if("简体中文".equals(language))
									{
										changeLanguage("zh");
									}
									else if("繁体中文".equals(language))
									{
										// The whole code, region included, is passed on and
										// stored, and refreshSettingsUi tests "zh-TW" as its own
										// case, apart from "zh".
										changeLanguage("zh-TW");
									}else if("Українська Мова".equals(language))
									{
										changeLanguage("uk");
									}else if("Türk".equals(language))
									{
										changeLanguage("tr");
									}else if("italiano".equals(language)) {

										changeLanguage("it");
									}else if("فارسی".equals(language)) {

										changeLanguage("fa");
									}
									else {
										// Reached for "English" and for any name that matches no
										// test above; for example, position 0 gives "English" and
										// so "en".
										changeLanguage("en");
									}

								}
							}
						}).show();


				break;

			// The privacy and terms labels are themselves the click targets, and each opens its
			// page through AppUtils.openUrl.
			case R.id.privacy_lable:


				AppUtils.openUrl(this, "https://app.example/privacy");
				break;

			case R.id.term_service_lable:

				AppUtils.openUrl(this, "https://app.example/terms");
                break;


			case R.id.op_three_row:
				if (AppPrefs.getShowDialogForUnanswer())
				{
					AppPrefs.setShowDialogForUnanswer(false);

					option_three_switch.setChecked(false);
					option_three_switch.setContentDescription(getString(R.string.switchaccessibility_off));

				}
				else
				{
					AppPrefs.setShowDialogForUnanswer(true);

					option_three_switch.setChecked(true);
					option_three_switch.setContentDescription(getString(R.string.switchaccessibility_on));

				}
				break;

			case R.id.rectify_row:

				// 86400000L is 24 h × 60 min × 60 s × 1000 ms, so a second verification is allowed
				// only after a full day; this reads the time written by a completed verification
				// of either kind in onActivityResult.
				if (System.currentTimeMillis() - AppPrefs.getVerifyPhoneTime() > 86400000L)
				{
					AnalyticsLogger.getInstance().logEvent("rectifydataclick");
					// A delete row tap whose sign-in never completed does not decide this one.
					pendingDelete = false;
					startPhoneVerification();
				}
				else
				{
					// A blocked tap only logs this event and shows a short toast. The stored time
					// is left unchanged, so the wait is not extended.
					AnalyticsLogger.getInstance().logEvent("verifyexceeded");
					Toast.makeText(getApplicationContext(), R.string.verify_exceeded_string, Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.delete_phone_row:

				// Same one-day gate as the rectify row, read from the same stored time, which a
				// completed verification of either kind writes.
				if (System.currentTimeMillis() - AppPrefs.getVerifyPhoneTime() > 86400000L)
				{
					// This event is logged before sign-in starts, so it counts taps that passed
					// the gate, not completed deletions.
					AnalyticsLogger.getInstance().logEvent("deletedataclick");

					// proceed with verification
					pendingDelete = true;
					// The result arrives later in onActivityResult, where pendingDelete being true
					// leads to the delete confirmation instead of the manage data screen.
					startPhoneVerification();


				}
				else
				{
					AnalyticsLogger.getInstance().logEvent("verifyexceeded");
					Toast.makeText(getApplicationContext(), R.string.verify_exceeded_string, Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	/**
	 * Back is intercepted only after a language change. It starts MainActivity and finishes with
	 * the slide animation, and returning true keeps the default back handling from also running.
	 * Every other key, and back without a change, goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if((keyCode == KeyEvent.KEYCODE_BACK) && AppUtils.languageChanged) {
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			startActivity(intent);
			SettingActivity.this.finish();
			SettingActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		// Inflates the layout, binds every view, applies one typeface and registers this activity
		// as the click listener. The switch states and texts are filled in later by
		// refreshSettingsUi.
		setContentView(R.layout.activity_setting);

		String[] tempArray = getResources().getStringArray(android.R.array.organizationTypes);
		Log.e("simState", "" + Arrays.toString(tempArray));

		// The field named back_btn holds the view with id lang_change_row, which is the id onClick
		// treats as the back action.
		back_btn = findViewById(R.id.lang_change_row);
		toolbar_title = findViewById(R.id.title_lable);

		settings_label = findViewById(R.id.call_settings_lable);

		option_one = findViewById(R.id.op_one_row);
		option_one_label = findViewById(R.id.op_one_lable_txt);
		option_one_switch = findViewById(R.id.op_one_switch);

		option_four = findViewById(R.id.op_four_row);
		option_four_label = findViewById(R.id.op_four_lable_txt);
		option_four_switch = findViewById(R.id.op_four_switch);

		option_two = findViewById(R.id.op_two_row);
		option_two_label = findViewById(R.id.op_two_lable_txt);
		option_two_switch = findViewById(R.id.op_two_switch);

		language = findViewById(R.id.lang_list_row);
		language_label = findViewById(R.id.membership_lable_txt);
		language_forward_icon = findViewById(R.id.lang_forward_image);

		more_label = findViewById(R.id.more_lable);
		rate = findViewById(R.id.version_row);
		version_title_label = findViewById(R.id.version_title_lable);
		rate_label = findViewById(R.id.version_lable);

		privacy_label = findViewById(R.id.privacy_lable);
		termsofservices_label = findViewById(R.id.term_service_lable);

		option_three = findViewById(R.id.op_three_row);
		option_three_label = findViewById(R.id.op_three_lable_txt);
		option_three_switch = findViewById(R.id.op_three_switch);

		verify_phone = findViewById(R.id.rectify_row);
		verify_phone_label = findViewById(R.id.rectify_label);

		delete_my_info = findViewById(R.id.delete_phone_row);
		delete_my_info_label = findViewById(R.id.delete_phone_label_txt);


		//use static method to initialize font object
		Typeface reg = AppFonts.robotoRegular();
		// One typeface from AppFonts is applied to every label, including the toolbar title and
		// the version text.
		toolbar_title.setTypeface(reg);
		settings_label.setTypeface(reg);
		option_one_label.setTypeface(reg);
		option_four_label.setTypeface(reg);
		option_two_label.setTypeface(reg);
		language_label.setTypeface(reg);
		more_label.setTypeface(reg);
		version_title_label.setTypeface(reg);
		rate_label.setTypeface(reg);
		privacy_label.setTypeface(reg);
		option_three_label.setTypeface(reg);
		termsofservices_label.setTypeface(reg);
		verify_phone_label.setTypeface(reg);
		delete_my_info_label.setTypeface(reg);


		// The rows are registered, not the switches inside them, so a tap anywhere on a row goes
		// through onClick.
		back_btn.setOnClickListener(this);
		option_one.setOnClickListener(this);
		option_four.setOnClickListener(this);
		option_two.setOnClickListener(this);
		language.setOnClickListener(this);
		rate.setOnClickListener(this);
		privacy_label.setOnClickListener(this);
		termsofservices_label.setOnClickListener(this);
		option_three.setOnClickListener(this);
		delete_my_info.setOnClickListener(this);
		verify_phone.setOnClickListener(this);


		// PermissionGuide.show is called with this activity whenever AppUtils.isSimReady reports
		// false for it.
		if (!AppUtils.isSimReady(this)) {
			PermissionGuide.show(SettingActivity.this);
		}


	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void refreshSettingsUi(){
		// The superclass runs first, and isRtl is read from BaseActivity afterwards. In a
		// right-to-left layout the arrow is rotated 180 degrees so it faces the other way.
		super.refreshSettingsUi();
		if(isRtl) {
			back_btn.setRotation(180);
		}

		// Each switch is set from its stored preference, and its accessibility text is set to
		// match. onClick keeps the same pairing when a row is tapped.
		if (AppPrefs.getShowDialogForContacts()) {
			option_one_switch.setChecked(true);
			option_one_switch.setContentDescription(getString(R.string.switchaccessibility_on));
		}
		else {
			option_one_switch.setChecked(false);
			option_one_switch.setContentDescription(getString(R.string.switchaccessibility_off));
		}


		if (AppPrefs.getShowDialogForUnknown()) {
			option_four_switch.setChecked(true);
			option_four_switch.setContentDescription(getString(R.string.switchaccessibility_on));
		}
		else {
			option_four_switch.setChecked(false);
			option_four_switch.setContentDescription(getString(R.string.switchaccessibility_off));
		}

		if (AppPrefs.getShowDialogForOutgoing()) {
			option_two_switch.setChecked(true);
			option_two_switch.setContentDescription(getString(R.string.switchaccessibility_on));
		}
		else {
			option_two_switch.setChecked(false);
			option_two_switch.setContentDescription(getString(R.string.switchaccessibility_off));
		}

		// Maps the stored code back to the name shown in the picker, the reverse of the dialog
		// chain. An unset code, "en" or any code not listed shows "English".
		String language = AppPrefs.getLanguageSwitch();

		if("ar".equals(language)) {
			language_label.setText("العربية");
		}
		else if("es".equals(language))
		{
			language_label.setText("Espanol");
		}
		else if("pt".equals(language))
		{
			language_label.setText("Português");
		}
		else if("zh".equals(language))
		{
			language_label.setText("简体中文");
		}
		else if("in".equals(language))
		{
			language_label.setText("Indonesia");
		}
		else if("ur".equals(language))
		{
			language_label.setText("اردو");
		}
		else if ("bn".equals(language)) {

			language_label.setText("বাংলা ভাষা");
		}
		else if ("am".equals(language)) {

			language_label.setText("አማርኛ");
		}
		else if ("hi".equals(language)) {

			language_label.setText("हिन्दी");
		}
		else if ("zh-TW".equals(language)) {

			language_label.setText("繁体中文");
		}

		else if ("ru".equals(language)) {

			language_label.setText("русский");
		}

		else if ("ko".equals(language)) {

			language_label.setText("한국어");
		}
		else if ("fr".equals(language)) {

			language_label.setText("Franc\u0327ais");
		}

		else if ("tr".equals(language)) {

			language_label.setText("Türk");
		}
		else if ("uk".equals(language)) {

			language_label.setText("Українська Мова");
		}
		else if("it".equals(language)) {

			language_label.setText("italiano");
		}else if("fa".equals(language)) {

			language_label.setText("فارسی");
		}

		else {
			language_label.setText("English");
		}

		// Builds the version text as "V" followed by the version name; for example, a version name
		// of "3.2" displays as "V3.2".
		rate_label.setText("V");
		rate_label.append(AppUtils.getVersionName(this));

		if (AppPrefs.getShowDialogForUnanswer()) {
			option_three_switch.setChecked(true);
			option_three_switch.setContentDescription(getString(R.string.switchaccessibility_on));
		}
		else {
			option_three_switch.setChecked(false);
			option_three_switch.setContentDescription(getString(R.string.switchaccessibility_off));
		}
	}

	/**
	 * Does nothing when the chosen code equals the stored one. Otherwise it sets the static
	 * languageChanged flag read by onClick and onKeyDown, saves the code, and hands it to the
	 * application before applyLanguage. The code is saved before the new SettingActivity starts,
	 * so that screen's refreshSettingsUi shows the new label. The overlay is flagged for a rebuild
	 * before this instance finishes.
	 */
	private void changeLanguage(final String language) {

		if (!language.equals(AppPrefs.getLanguageSwitch())) {
			AppUtils.languageChanged = true;
			AppPrefs.setLanguageSwitch(language);
			BlockerApplication.getInstance().language = language;
			BlockerApplication.getInstance().applyLanguage();
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			SettingActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			CallBlockerOverlay.setRebuildRequired(true);
			SettingActivity.this.finish();

		}
	}

	/**
	 * Receives the phone number of the verified user. Cancel only closes the dialog. Delete logs
	 * an event, shows a long toast and submits the number through RectifyApi with "1" as its
	 * fourth argument. The callback logs a success event only when the result string is "1", and
	 * any other result does nothing. An exception thrown while submitting is printed, and the
	 * dialog still closes.
	 */
	private void showDeleteConfirmDialog(final String number) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_activi_string)
				.setMessage(R.string.delete_confirmation)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// do nothing
					}
				}).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					AnalyticsLogger.getInstance().logEvent("deletedatasave");
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.deletion_in_progress), Toast.LENGTH_LONG).show();

					RectifyApi.submit(number, "", "", "1", new RectifyCallback() {
						@Override
						public void onResult(String result) {
							if("1".equals(result)) {
								AnalyticsLogger.getInstance().logEvent("deletedatasavesuccessfuly");
							}
						}
					});

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		})
				.show();

	}

	/**
	 * Sign-out runs asynchronously, and its completion listener only writes a debug log, whether
	 * or not the task succeeded.
	 */
	private void signOutFirebase() {
		AuthUI.getInstance().signOut(SettingActivity.this)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					public void onComplete(Task<Void> task) {
						if (LogUtils.debuggable) {
							LogUtils.logError("auth", "signOut ok");
						}
					}
				});
	}

	private void startPhoneVerification()
	{
		// A user who is already signed in is signed out first. The sign-in screen is then launched
		// at once, without waiting for the sign-out task to complete.
		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
		if (firebaseAuth.getCurrentUser() != null) {
			// already signed in
			if (LogUtils.debuggable) {
				LogUtils.logError("auth", "already signed in");
			}

			signOutFirebase();

		} else {
			// not signed in
			if (LogUtils.debuggable) {
				LogUtils.logError("auth", "not signed in");
			}

		}

		// Phone is the only provider offered, so the sign-in screen asks only for a phone number.
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.PhoneBuilder().build());

		// Theme_auth is used when DeviceUtils.getThemeType returns 1, and AppTheme for every other
		// value.
		int theme = DeviceUtils.getThemeType() == 1 ?R.style.Theme_auth : R.style.AppTheme;
						// Create and launch sign-in intent
				startActivityForResult(
						AuthUI.getInstance().createSignInIntentBuilder()
								.setAvailableProviders(providers)
								.setLogo(R.mipmap.ic_launcher)
								.setTheme(theme)
								.setTosAndPrivacyPolicyUrls("https://app.example/terms",
										"https://app.example/privacy")
								.build(),
						signInRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass call comes first, and everything after it sits in one try block, so any
		// exception is printed rather than crashing the screen.
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if (requestCode == signInRequestCode)
			{
				// The response is read before resultCode is checked because only the failure
				// branch uses it, to log an error code.
				IdpResponse response = IdpResponse.fromResultIntent(data);

				// Successfully signed in
				if (resultCode == RESULT_OK)
				{
					if (LogUtils.debuggable) {
						LogUtils.logError("auth", "Successfully signed in");
					}
					// Even with RESULT_OK, nothing happens when no current user is available.
					FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

					if (user != null)
					{
						if (LogUtils.debuggable) {
							LogUtils.logError("auth", "number:" + user.getPhoneNumber());
						}

						if (pendingDelete)
						{
							pendingDelete = false;
							AnalyticsLogger.getInstance().logEvent("deletedataverified");
							// The verification time is written only after a successful sign-in. A
							// cancelled or failed attempt therefore leaves the one-day gate where
							// it was.
							AppPrefs.setVerifyPhoneTime(System.currentTimeMillis());
							showDeleteConfirmDialog(user.getPhoneNumber());
						}
						else
						{
							AnalyticsLogger.getInstance().logEvent("rectifydataverified");
							AppPrefs.setVerifyPhoneTime(System.currentTimeMillis());
							// The verified number is passed as the "phone_number" extra, which
							// ManageDataActivity receives.
							Intent intent = new Intent(SettingActivity.this, ManageDataActivity.class);
							intent.putExtra("phone_number", user.getPhoneNumber());
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						}
					}
				}
				else
				{
					// A failed or cancelled sign-in only writes debug logs, and pendingDelete
					// stays set until the next rectify or delete tap overwrites it.
					if (LogUtils.debuggable) {
						LogUtils.logError("auth", "Sign in failed.");
					}
					if (response != null) {
						if (LogUtils.debuggable) {
							LogUtils.logError("auth", "failed:" + response.getError().getErrorCode());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
