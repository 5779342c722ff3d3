/*
 * Click handler, usable as a plain () -> Unit, that opens the pending update's APK link in an
 * external app and then closes the update dialog.
 */
package com.easy.bookkeeper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class OpenApkClick(
    private val context: Context,
    private val updateInfoState: MutableState<UpdateInfo?>,
    private val dialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        try {
            val info = updateInfoState.value!!
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl))
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(browserIntent)
            // The dialog closes only after startActivity returns, so a null update info or a link
            // nothing can open lands in the catch and leaves it open.
            dialogState.value = false
        } catch (e: Exception) {
            Toast.makeText(context, "无法唤起浏览器", Toast.LENGTH_SHORT).show()
        }
    }
}
