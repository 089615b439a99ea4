/*
 * Builds a loading dialog from the dialog_wait layout that the user cannot cancel. The Builder
 * creates the dialog up front, setMessage edits its text in place, and create returns that same
 * instance each time.
 */
package com.welbera.base.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbera.base.R;
import com.welbera.base.base.hjq.BaseDialog;

/**
 * 等待加载对话框
 */
public final class WaitDialog {

    public static final class Builder {
        private final BaseDialog mDialog;
        private final TextView mMessageView;

        public Builder(Context context) {
            mDialog = new BaseDialog(context);
            mDialog.setContentView(R.layout.dialog_wait);
            mDialog.setCancelable(false);
            mMessageView = mDialog.findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            // A null or empty message hides the text view instead of leaving a blank line.
            mMessageView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        public BaseDialog create() {
            return mDialog;
        }
    }
}
