/*
 * Shared, stateless dialog button handler that only dismisses its dialog.
 */
package com.sw.cas

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
