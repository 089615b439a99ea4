/*
 * Button listener that only closes its dialog; a null dialog is ignored.
 */
package com.sw.sma.view

import android.content.DialogInterface

internal object LocationDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
