/*
 * Hides the edit dialog by setting its visibility state to false, without saving anything.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class CloseEditDialogAction(
    private val showEditDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showEditDialogState.value = false
    }
}
