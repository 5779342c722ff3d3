/*
 * Provides a callback that sets the shared batch-dialog flag to true and never clears it.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class ShowBatchDialogAction(
    private val showBatchDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showBatchDialog.value = true
    }
}
