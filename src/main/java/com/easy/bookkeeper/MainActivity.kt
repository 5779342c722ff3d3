/*
 * Hosts the app's single Compose screen. It creates the database helper and restores from the JSON
 * backup when the table is empty. It then hands the helper and a file-sharing callback to
 * BookkeeperScreen. The restore runs synchronously before setContent is called.
 */
package com.easy.bookkeeper

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider

class MainActivity : ComponentActivity() {
    /**
     * Assigned first in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dbHelper: ExpenseDbHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dbHelper = ExpenseDbHelper(this)

        // 启动时自动检测并从本地存储目录读取补缓存（恢复误删或缺失的数据）
        dbHelper.checkAndRestoreFromLocalBackup()

        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = Color(0xFF4F46E5),
                    onPrimary = Color.White,
                    background = Color(0xFFF8FAFC),
                    surface = Color.White
                )
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFFF8FAFC)
                ) {
                    BookkeeperScreen(
                        dbHelper = dbHelper,
                        onShareFile = { file ->
                            try {
                                // getUriForFile throws when no provider matches this authority or
                                // the file lies outside the provider's configured paths; that
                                // exception is caught below and shown as a toast.
                                val uri = FileProvider.getUriForFile(
                                    this,
                                    "${applicationContext.packageName}.fileprovider",
                                    file
                                )
                                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                    // The MIME type presents the attachment as an .xlsx
                                    // spreadsheet whatever the file contains.
                                    type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    // The read grant lets the receiving app open the content URI
                                    // without any storage permission of its own.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                // The chooser asks the user for a target each time instead of
                                // using a default app.
                                startActivity(Intent.createChooser(shareIntent, "发送/导出 Excel 表格"))
                            } catch (e: Exception) {
                                Toast.makeText(this, "分享失败: ${e.message}", Toast.LENGTH_LONG).show()
                            }
                        }
                    )
                }
            }
        }
    }
}
