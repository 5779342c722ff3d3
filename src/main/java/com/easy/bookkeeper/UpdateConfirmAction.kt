/*
 * Starts an app update from the confirm button. It hides the dialog, sets the downloading flag,
 * then runs the download in the given coroutine scope, reporting progress and failure.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 确认更新的操作，关闭对话框并下载安装新版本
internal class UpdateConfirmAction(
    private val coroutineScope: CoroutineScope,
    private val showUpdateDialog: MutableState<Boolean>,
    private val isDownloadingApk: MutableState<Boolean>,
    private val context: Context,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val downloadProgress: MutableIntState
) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
        isDownloadingApk.value = true
        coroutineScope.launch {
            // updateInfo must be non-null on confirm, or !! throws. Each progress value is written
            // into downloadProgress for the UI.
            val result = VpsSyncManager.downloadAndInstallApk(context, updateInfo.value!!.apkUrl) { progress -> downloadProgress.intValue = progress }
            // Cleared whatever the result, so the downloading indicator always ends.
            isDownloadingApk.value = false
            if (!result) Toast.makeText(context, "下载更新失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }
}
