/*
 * Hides the batch dialog when called by setting its shared visibility flag to false.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

class BatchDialogDismiss(
    private val showBatchDialogState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showBatchDialogState.value = false
    }
}
