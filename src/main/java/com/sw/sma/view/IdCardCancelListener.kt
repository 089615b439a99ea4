/*
 * Closes the date dialog when its cancel button is pressed.
 */
package com.sw.sma.view

import android.content.DialogInterface

object IdCardCancelListener:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
