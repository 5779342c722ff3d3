/*
 * Called as a no-argument function, it exports the database to JSON, uploads it in a coroutine and
 * shows the upload's message in a long toast.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExportBackupAction(
    private val dbHelper: ExpenseDbHelper,
    private val coroutineScope: CoroutineScope,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        // The export runs before the launch, on the thread that invoked this action.
        val data = dbHelper.exportToJson()
        coroutineScope.launch {
            val (success, msg) = VpsSyncManager.uploadCloudBackup(data)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
