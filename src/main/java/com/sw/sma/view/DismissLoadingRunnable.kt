/*
 * A singleton Runnable that hides the shared loading dialog when it runs.
 */
package com.sw.sma.view

import com.welbera.base.util.progress.Utils

object DismissLoadingRunnable : Runnable {
    override fun run() {
        Utils.getInstance().dismissLoadingDialog()
    }
}
