/*
 * Renders the backup card body: two explanatory texts and a row of two buttons. One button uploads
 * the ledger through an export action. The other downloads a cloud backup, imports it into the
 * database and refreshes the displayed list. The class holds the database helper, coroutine scope,
 * context and the shared year, month and item states, so the restore path updates the same state
 * the rest of the screen reads.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the backup card: info texts plus cloud upload and restore buttons.
class BackupCardContent(
    private val dbHelper: ExpenseDbHelper,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val currentYear: MutableIntState,
    private val currentMonth: MutableIntState,
    private val items: MutableState<List<ExpenseItem>>
) {
    /**
     * Operator invoke lets an instance be called like a composable function from within the card's
     * column scope.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            Modifier
                .padding(12.dp),
            Arrangement.Top,
            Alignment.Start
        ) {
            Text(
                text = "🛡️ 数据永不丢失（重装与换机防护）",
                color = Color(0xFF4338CA),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "本地每次变动均自动在安全区保留备份；同时支持一键将账本同步至您的个人云端。",
                color = Color(0xFF475569),
                fontSize = 11.sp
            )
            Spacer(Modifier.height(10.dp))
            // Both buttons take weight 1f, so they split the row width equally after the 8 dp gap.
            Row(
                Modifier,
                Arrangement.spacedBy(8.dp),
                Alignment.Top
            ) {
                // The click handler is an ExportBackupAction object built from the same helper,
                // scope and context, and it is invoked as a function when tapped.
                Button(
                    onClick = ExportBackupAction(dbHelper, coroutineScope, context),
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5)),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) {
                    Text(
                        "📤 同步线上备份",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                OutlinedButton(
                    onClick = {
                        coroutineScope.launch {
                            // The download runs inside the launched coroutine and is destructured
                            // into a success flag and a string, which holds the backup JSON on
                            // success or a user-facing message on failure.
                            VpsSyncManager.downloadCloudBackup().let { (success, msg) ->
                                if (success) {
                                    // Import runs before the refresh so the refresh sees the
                                    // restored rows; the returned count is shown in the toast.
                                    val restored = dbHelper.importFromJson(msg)
                                    // Receives the selected year and month states and the items
                                    // state, so the visible list can be rebuilt after the import.
                                    refreshItems(dbHelper, currentYear, currentMonth, items)
                                    Toast.makeText(
                                        context,
                                        "✨ 成功从云端恢复 " + restored + " 条账目！",
                                        Toast.LENGTH_LONG
                                    ).show()
                                } else {
                                    // On failure nothing is imported, and the message string is
                                    // shown as is.
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) {
                    Text(
                        "💾 拉取线上恢复 (重装后)",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
