/*
 * Renders the update card: a title, the fixed current version, and then either download progress
 * or a button that checks the server for a newer build. Its state objects are shared with the
 * caller. downloadingState and progressState are only read here. checkingState switches the button
 * label while a check runs. A newer build is passed on by filling updateInfoState and raising
 * dialogState, the same pair OpenApkClick reads and clears when handed those states.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UpdateCardContent(
    private val downloadingState: MutableState<Boolean>,
    private val progressState: MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val checkingState: MutableState<Boolean>,
    private val context: Context,
    private val updateInfoState: MutableState<UpdateInfo?>,
    private val dialogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                "⚡ 在线热更新 / 新版升级",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFFC2410C)
            )
            Text(
                text = "当前版本: v1.3.0 (Build 4)",
                fontSize = 12.sp,
                color = Color(0xFF475569)
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Reading downloadingState here makes the card recompose and swap between the progress
            // view and the button whenever the caller changes it.
            if (downloadingState.value) {
                // progressState holds a whole-number percentage, so a value of 42 is shown as 42%.
                Text(
                    "正在从VPS极速下载更新... ${progressState.intValue}%",
                    fontSize = 12.sp,
                    color = Color(0xFFC2410C)
                )
                Spacer(modifier = Modifier.height(4.dp))
                LinearProgressIndicator(
                    // Progress is kept as a percentage; the indicator expects 0..1
                    progress = remember { DownloadProgressFraction(progressState) },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFEA580C)
                )
            } else {
                Button(
                    onClick = {
                        checkingState.value = true
                        coroutineScope.launch {
                            // checkUpdate suspends inside the caller's coroutineScope, so the
                            // check runs as long as that scope is active and not merely while this
                            // card is shown.
                            val info = VpsSyncManager.checkUpdate()
                            // The flag is cleared whichever way the result goes, so the label
                            // returns to its idle text after both an update and an up-to-date
                            // reply.
                            checkingState.value = false
                            // 4 is the build number shown in the version text: a result with
                            // versionCode 5 opens the dialog, while 4 or lower, or a null result,
                            // only shows the up-to-date toast.
                            if (info != null && info.versionCode > 4) {
                                // The info must be stored for the dialog to use, since
                                // OpenApkClick reads it with a non-null assertion.
                                updateInfoState.value = info
                                dialogState.value = true
                            } else {
                                Toast.makeText(context, "当前已是最新版本 v1.3.0", Toast.LENGTH_SHORT).show()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEA580C))
                ) {
                    Icon(Icons.Default.SystemUpdate, null, Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = if (checkingState.value) "正在检测更新..." else "检测并热更新",
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
