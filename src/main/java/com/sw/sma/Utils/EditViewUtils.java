/*
 * Makes an EditText refuse text selection and the copy and paste menus; a null field is ignored.
 */
package com.sw.sma.Utils;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class EditViewUtils {
    private static final EditViewUtils instance = new EditViewUtils();

    public static EditViewUtils getInstance() {
        return instance;
    }

    /** 禁止输入框复制粘贴：no long-press selection and no copy/paste action menu. */
    public void disableCopyAndPaste(final EditText editText) {
        if (editText == null) return;
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        // Returning true consumes the long press, so no selection starts from it.
        editText.setOnLongClickListener(v -> true);
        // Returning false from onCreateActionMode cancels the action mode, so no toolbar is shown.
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(noMenu);
        // The insertion callback covers the paste menu that opens from the cursor handle.
        editText.setCustomInsertionActionModeCallback(noMenu);
    }
}
