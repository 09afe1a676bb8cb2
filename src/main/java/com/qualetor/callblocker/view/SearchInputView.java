package com.qualetor.callblocker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field for numbers, names and search words. */
public class SearchInputView extends AppCompatEditText {

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
