/*
 * Passes only the context to AppCompatDialog, with no theme id, and adds nothing else.
 */
package com.welbera.base.base.hjq;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Dialog 基类
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
