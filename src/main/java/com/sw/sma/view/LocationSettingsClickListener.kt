/*
 * Button listener that opens the system location settings screen, then closes the dialog it
 * belongs to.
 */
package com.sw.sma.view

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class LocationSettingsClickListener(private val activity: IndexActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivity(intent)
        dialog?.dismiss()
    }
}
