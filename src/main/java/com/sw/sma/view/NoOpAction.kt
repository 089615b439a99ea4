/*
 * Callback that does nothing, for places that need a () -> Unit action.
 */
package com.sw.sma.view

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
