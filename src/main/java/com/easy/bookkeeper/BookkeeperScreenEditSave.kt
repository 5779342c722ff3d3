/*
 * Saves the edit dialog as a callback. It reads the title, amount and day states and updates the
 * stored row under the item's own id, year and month, so only the day can move. It then reloads
 * the shown month's list and closes the dialog.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class BookkeeperScreenEditSave(
    private val itemToEdit: ExpenseItem,
    private val dbHelper: ExpenseDbHelper,
    private val context: Context,
    private val editTitleState: MutableState<String>,
    private val editAmountState: MutableState<String>,
    private val editDayState: MutableIntState,
    private val currentYearState: MutableIntState,
    private val currentMonthState: MutableIntState,
    private val itemsState: MutableState<List<ExpenseItem>>,
    private val showEditDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val newTitle = editTitleState.value.trim()
        // An unparsable amount keeps the item's current amount
        val newAmt = editAmountState.value.toDoubleOrNull() ?: itemToEdit.amount
        // A title of only spaces trims to empty, and an amount of 0 or "-5" fails, so only a toast
        // shows and the dialog stays open.
        if (newTitle.isNotEmpty() && newAmt > 0) {
            dbHelper.update(
                id = itemToEdit.id,
                year = itemToEdit.year,
                month = itemToEdit.month,
                day = editDayState.intValue,
                title = newTitle,
                amount = newAmt
            )
            // Reloads after the update so the list shows the saved row.
            refreshItems(dbHelper, currentYearState, currentMonthState, itemsState)
            showEditDialogState.value = false
            Toast.makeText(context, "✅ 已修改为：$newTitle ¥$newAmt", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "请输入有效的名称和金额", Toast.LENGTH_SHORT).show()
        }
    }
}
