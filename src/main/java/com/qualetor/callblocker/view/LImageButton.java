package com.qualetor.callblocker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** An image button with the app's pressed look. */
public class LImageButton extends AppCompatImageButton {

    public LImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
