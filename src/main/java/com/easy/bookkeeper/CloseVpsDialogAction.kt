/*
 * Hides the VPS dialog by setting its visibility state to false.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class CloseVpsDialogAction(
    private val showVpsDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showVpsDialogState.value = false
    }
}
