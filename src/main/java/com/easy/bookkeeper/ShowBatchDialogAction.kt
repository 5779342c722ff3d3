package com.easy.bookkeeper

/**
 * Only ever sets the flag to true; nothing here resets it.
 */
internal class ShowBatchDialogAction(
    private val showBatchDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showBatchDialog.value = true
    }
}
