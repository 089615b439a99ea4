/*
 * Dismisses the dialog passed in when the view is clicked; with a null dialog, clicks do nothing.
 */
package com.sw.cas

import android.app.AlertDialog
import android.view.View

class FreezeDialogClickListener constructor(dialog: AlertDialog?) :
    View.OnClickListener {
    private val dialog = dialog
    override fun onClick(view: View?) {
        if (null != dialog) {
            dialog.dismiss()
        }
    }
}
