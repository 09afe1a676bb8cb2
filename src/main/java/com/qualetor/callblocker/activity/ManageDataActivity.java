/*
 * Collects a display name and email for one phone number, with an optional photo, and submits
 * them. The number comes from the launching intent and is shown formatted. initViews wires the
 * views and two text watchers. The watchers keep the name and email fields in step with the inputs
 * and restyle the save button on every keystroke. On save, onClick checks the fields, shows a
 * timed loading dialog and calls RectifyApi. If a photo was chosen, it also starts PhotoUploader.
 * A server code of "1" switches the screen to read-only through setReadOnlyMode. Photos come from
 * a chooser dialog that leads to a permission request, then to the gallery or camera under request
 * codes 160 and 161. onActivityResult handles those codes and sets imageUri and photoPath, which
 * the save step reads.
 */
package com.qualetor.callblocker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.FileUtils;
import com.qualetor.callblocker.view.SearchInputView;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;

import api.PhotoUploader;
import api.RectifyApi;
import api.RectifyCallback;

/**
 * Acts as its own click listener for the back, photo and save views, and dispatches on the view id
 * in onClick.
 */
public class ManageDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backBtn;
    private ImageView photo;
    private TextView titleTv;
    private SearchInputView nameEt;
    private ImageView nameClearBtn;
    private View nameLineView;
    private TextView nameHintTv;
    private FrameLayout editLayout;
    private SearchInputView numberEt;
    private View numberLineView;
    private TextView numberHintTv;
    private SearchInputView emailEt;
    private ImageView emailPassIv;
    private ImageView emailNotPassIv;
    private View emailLineView;
    private FrameLayout saveBtn;
    private TextView submitTv;
    private TextView remindOneTv;
    private TextView remindTwoTv;
    private LinearLayout rectifyLayout;

    /**
     * Raw number from the intent, sent as-is to RectifyApi and PhotoUploader. Only the number
     * field shows the formatted form.
     */
    private String number;
    /**
     * Mirrors the name input and is set by its text watcher. It stays null until the first edit,
     * so every check tests for both null and empty.
     */
    private String name;
    private String email;
    private int defaultColor;
    private int focusColor;
    private int saveBtnOpen;
    private int saveBtnClose;
    private int defaultPhotoId;

    /**
     * Fixed capture target under the app's external files directory. requestCameraCapture hands
     * this file to the camera, and the 161 branch of onActivityResult reads the result back from
     * the same path, so both must keep pointing at it.
     */
    private File file = new File(BlockerApplication.getInstance().getExternalFilesDir("") + "/photo.jpg");
    private Uri imageUri;
    private Uri cameraUri;
    /**
     * A non-null value means the user picked or captured a photo. It gates the upload in onClick
     * and keeps the chosen image in setReadOnlyMode.
     */
    private String photoPath;
    private AlertDialog loadDialog;
    /**
     * Set to true in initViews and cleared on the first onResume. This pops the keyboard once, not
     * on later resumes such as returning from the camera or gallery.
     */
    private boolean onResume = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_manage_data);

        onResume = true;
        backBtn = findViewById(R.id.manage_number_back);
        photo = findViewById(R.id.manage_number_photo);
        titleTv = findViewById(R.id.title);
        nameEt = findViewById(R.id.name);
        nameClearBtn = findViewById(R.id.name_clear_button);
        nameLineView = findViewById(R.id.et_line_one);
        nameHintTv = findViewById(R.id.name_text);
        editLayout = findViewById(R.id.edit_layout);
        numberEt = findViewById(R.id.phone_number);
        numberLineView = findViewById(R.id.et_line_two);
        numberHintTv = findViewById(R.id.phone_text);
        emailEt = findViewById(R.id.email);
        emailPassIv = findViewById(R.id.email_icon);
        emailNotPassIv = findViewById(R.id.email_error);
        emailLineView = findViewById(R.id.et_line_three);
        saveBtn = findViewById(R.id.save_button);
        submitTv = findViewById(R.id.submit_text);
        rectifyLayout = findViewById(R.id.rectify_layout);
        remindOneTv = findViewById(R.id.remind_one);
        remindTwoTv = findViewById(R.id.remind_two);

        Typeface regular = AppFonts.robotoRegular();
        titleTv.setTypeface(regular);
        nameEt.setTypeface(regular);
        nameHintTv.setTypeface(regular);
        numberEt.setTypeface(regular);
        numberHintTv.setTypeface(regular);
        emailEt.setTypeface(regular);
        submitTv.setTypeface(regular);
        remindOneTv.setTypeface(regular);
        remindTwoTv.setTypeface(regular);

        backBtn.setOnClickListener(this);
        photo.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // Each theme lookup takes an attribute plus a fallback resource. The two colors tint the
        // underline views, and the drawable ids feed updateSaveButton and setReadOnlyMode.
        defaultColor = theme.ThemeUtils.getThemeColor(this,R.attr.colorAccent,R.color.line_color);
        focusColor = theme.ThemeUtils.getThemeColor(this,R.attr.btn_bg_color_select,R.color.main_bg);
        saveBtnClose = theme.ThemeUtils.getThemeResource(this,R.attr.btn_close,R.drawable.save_btn_close);
        saveBtnOpen = theme.ThemeUtils.getThemeResource(this,R.attr.btn_open,R.drawable.save_btn);
        defaultPhotoId = theme.ThemeUtils.getThemeResource(this,R.attr.btn_manage_photo,R.drawable.photo);

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (LogUtils.debuggable) LogUtils.logError("wbb", "CharSequence: " + s);
                // Runs on every change, including clearing the field. Empty text restores the
                // default underline color and hides the clear button.
                name = s.toString();
                if (!"".equals(name)) {
                    nameLineView.setBackgroundColor(focusColor);
                    nameClearBtn.setVisibility(View.VISIBLE);
                } else {
                    nameLineView.setBackgroundColor(defaultColor);
                    nameClearBtn.setVisibility(View.GONE);
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (LogUtils.debuggable) LogUtils.logError("wbb", "CharSequence: " + s);
                email = s.toString();
                if (!"".equals(email)) {
                    emailLineView.setBackgroundColor(focusColor);
                    // The only email check is whether the text contains "@". For example, "a@"
                    // shows the pass icon and "abc" shows the error icon.
                    if (email.contains("@")) {
                        emailPassIv.setVisibility(View.VISIBLE);
                        emailNotPassIv.setVisibility(View.GONE);
                    } else {
                        emailPassIv.setVisibility(View.GONE);
                        emailNotPassIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    emailLineView.setBackgroundColor(defaultColor);
                    emailPassIv.setVisibility(View.GONE);
                    emailNotPassIv.setVisibility(View.GONE);
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        NoHttp.initialize(getApplicationContext());
    }

    /**
     * Changes only the background drawable. The button stays clickable, so onClick repeats the
     * checks. For example, name "Ann" with email "x" shows the open drawable, but pressing save
     * returns early because the email has no "@".
     */
    private void updateSaveButton() {
        if (email == null || "".equals(email) || name == null || "".equals(name)) {
            saveBtn.setBackground(getResources().getDrawable(saveBtnClose));
        } else {
            saveBtn.setBackground(getResources().getDrawable(saveBtnOpen));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before posting, so only the first resume schedules the keyboard. The
        // 500 ms delay runs on nameEt's message queue.
        if (onResume) {
            onResume = false;
            nameEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(nameEt);
                }
            }, 500);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        number = getIntent().getStringExtra("phone_number");
        // Falls back to a fixed number when the launching intent carries no "phone_number" extra.
        if (number == null) {
            number = "+15555550100";
        }

        String formatNumber = DeviceUtils.formatPhoneNumber(number);
        numberEt.setText(formatNumber);
    }


    // 点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.manage_number_back) {
            goBack();
        } else if (v.getId() == R.id.manage_number_photo) {
            hideKeyboard();
            showPhotoChooser(this);
        } else if (v.getId() == R.id.save_button) {

            // Same rule as updateSaveButton plus the "@" check. Invalid input returns silently,
            // without a message.
            if (name == null || "".equals(name) || email == null || "".equals(email) || !email.contains("@")) {
                return;
            }

            hideKeyboard();

            // The network check runs before any dialog or request. When offline, only a toast
            // appears and nothing is submitted.
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                // 接口提交数据
                showLoadingDialog(ManageDataActivity.this);
                AnalyticsLogger.getInstance().logEvent("rectifydatasave");

                // A server code of "1" is treated as success, and any other code shows the
                // submit-failed toast. Either way, the loading dialog is dismissed first if it
                // exists, because the 5-second timer in showLoadingDialog may already have closed
                // it.
                RectifyApi.submit(number, name, email, "0", new RectifyCallback() {
                    @Override
                    public void onResult(String serverCode) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if ("1".equals(serverCode)) {
                            AnalyticsLogger.getInstance().logEvent("rectifydatasavesuccessfuly");
                            setReadOnlyMode();
                        } else {
                            Toast.makeText(ManageDataActivity.this, BlockerApplication.getInstance().getResources().getString(R.string.submit_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The photo upload runs alongside the data submit and does not wait for its
                // result. Its outcome is only logged and never shown to the user.
                if (null != photoPath) {
                    // 上传照片
                    PhotoUploader.upload(number, imageUri, photoPath, new PhotoUploader.UploadCallback() {
                        @Override
                        public void onUploaded(boolean isSuccess, boolean isTooBig) {
                            if (LogUtils.debuggable)
                                LogUtils.logError("manageNumber", "isUploadSuccess:" + isSuccess+" isTooBig:"+isTooBig);
                        }
                    });
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }
    }


    // 编辑模式切换至只读
    private void setReadOnlyMode() {
        // Turns the form into a display after a successful submit. It hides the save button, shows
        // the rectify and edit layouts, removes focusability and cursors from the inputs, hides
        // the validation and clear icons, and stops photo taps.
        try {
            rectifyLayout.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            nameEt.setCursorVisible(false);
            emailEt.setCursorVisible(false);
            nameEt.setFocusable(false);
            nameEt.setFocusableInTouchMode(false);
            numberEt.setFocusable(false);
            numberEt.setFocusableInTouchMode(false);
            emailEt.setFocusable(false);
            emailEt.setFocusableInTouchMode(false);
            nameHintTv.setVisibility(View.VISIBLE);
            emailPassIv.setVisibility(View.GONE);
            emailNotPassIv.setVisibility(View.GONE);
            nameClearBtn.setVisibility(View.GONE);
            photo.setClickable(false);


            // With no photo chosen, the placeholder is replaced by the theme's default photo
            // drawable. A loaded photo is left as is.
            if (null == photoPath || "".equals(photoPath)) {
                photo.setImageResource(defaultPhotoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 160 comes from requestGalleryPick and 161 from requestCameraCapture.
        // Cancelled results leave imageUri and photoPath unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 160) {
                if (isSdCardMounted()) {
                    // Keeps the picker's content Uri in imageUri for display and upload. The file
                    // path is resolved separately through FileUtils and Uri.parse, and that path
                    // becomes photoPath.
                    Uri selectedUri = data.getData(); // 获取图片的路径
                    String result = FileUtils.getFilePathFromUri(this, selectedUri);
                    Uri takeUri = Uri.parse(result);
                    String path = takeUri.getPath();
                    imageUri = selectedUri;
                    loadPhoto(selectedUri);
                    if (LogUtils.debuggable) LogUtils.logError("manageNumber", "photo_path:" + path);
                    photoPath = path;
                } else {
                    Toast.makeText(this, "Has no SD card!", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 161) {
                // The camera wrote into the shared file, so the Uri is rebuilt from that file
                // rather than from the intent data.
                imageUri = Uri.fromFile(file);
                loadPhoto(imageUri);
                if (LogUtils.debuggable) LogUtils.logError("manageNumber", "photo_path:" + imageUri.getPath());
                photoPath = imageUri.getPath();
            }
        }
    }

    /**
     * Uses the application context so the request is not tied to this activity. The same default
     * drawable covers both the loading and failure states, and the image is center-cropped into
     * the photo view.
     */
    private void loadPhoto(Uri uri) {
        Glide.with(getApplicationContext())
                .load(uri)
                .placeholder(R.drawable.photo_default)
                .error(R.drawable.photo_default)
                .centerCrop()
                .into(photo);
    }

    /**
     * 选择图片弹框
     */
    private void showPhotoChooser(final Activity activity) {
        View chooseView = LayoutInflater.from(activity).inflate(R.layout.manage_photo_layout, null);
        TextView chooseTv = chooseView.findViewById(R.id.manage_photo_text);
        TextView cameraTv = chooseView.findViewById(R.id.camera_tv);
        TextView walletTv = chooseView.findViewById(R.id.wallet_tv);

        FrameLayout cameraLayout = chooseView.findViewById(R.id.camera_layout);
        FrameLayout walletLayout = chooseView.findViewById(R.id.wallet_layout);

        Typeface regular = AppFonts.robotoRegular();
        chooseTv.setTypeface(regular);
        cameraTv.setTypeface(regular);
        walletTv.setTypeface(regular);


        // The chooser is cancelable by the back key and by tapping outside. It is shown only when
        // a window exists.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(chooseView)
                .setCancelable(true) // 返回键取消
                .create();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the permission request and then closes the chooser. The camera
                // itself opens later, inside the permission callback.
                requestCameraCapture();
                if (dialog != null) dialog.dismiss();
            }
        });

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGalleryPick();
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    public void requestGalleryPick() {
        // The gallery opens only from onGranted. No other callback method is overridden here, so a
        // denial leaves the screen as it is.
        PermissionUtils.requestStoragePermissions(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (LogUtils.debuggable) LogUtils.logError("manageNumber", "开启了权限");
                FileUtils.openGallery(ManageDataActivity.this, 160);
            }
        });
    }

    public void requestCameraCapture() {
        PermissionUtils.requestCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if (LogUtils.debuggable) LogUtils.logError("manageNumber", "开启了权限");
                // Checks external storage before building the capture Uri, because the target file
                // lives under the external files directory.
                if (isSdCardMounted()) {
                    cameraUri = Uri.fromFile(file);
                    // 7.0 以上
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cameraUri = FileProvider.getUriForFile(ManageDataActivity.this, "com.qualetor.callblocker.activity.ManageDataActivity.provider", file);
                    }
                    FileUtils.openCamera(ManageDataActivity.this, cameraUri, 161);
                } else {
                    Toast.makeText(ManageDataActivity.this, "Has no SD card!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isSdCardMounted() {
        // Returns true only for the MEDIA_MOUNTED state. Read-only or absent storage counts as not
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 加载中提示弹框框
     */
    private void showLoadingDialog(final ManageDataActivity activity) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.loading_layout, null);

        // Not cancelable, so the user cannot dismiss it while the request is pending. The field is
        // shared with the RectifyApi callback, which dismisses it on a result.
        loadDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();

        if (loadDialog != null) {
            if (loadDialog.getWindow() != null) {
                loadDialog.show();
            }

            // Safety timeout: after 5000 ms the dialog closes itself if it is still showing, even
            // when no server result has arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                }
            }, 5000);

        }

    }

    public void hideKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view's window token identifies this window, so using emailEt's token hides the
            // keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(emailEt.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void showKeyboard(SearchInputView view) {
        try {
            // Focus is re-enabled before requestFocus, because a view that cannot take focus would
            // not receive it and showSoftInput would have no target.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
