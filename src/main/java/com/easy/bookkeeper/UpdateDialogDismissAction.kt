/*
 * Dismisses the update prompt by setting the shared showUpdateDialog state to false.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

// 关闭更新提示对话框
internal class UpdateDialogDismissAction(private val showUpdateDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
