/*
 * Imports expenses from the quick text input when invoked. The text is parsed against the viewed
 * year and month and the selected day. Each entry is inserted, and the month is reloaded into the
 * list state before the input is cleared and the dialog closed.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class BatchImportAction(
    private val context: Context,
    private val quickTextInputState: MutableState<String>,
    private val currentYearState: MutableIntState,
    private val currentMonthState: MutableIntState,
    private val selectedDayState: MutableIntState,
    private val dbHelper: ExpenseDbHelper,
    private val itemsState: MutableState<List<ExpenseItem>>,
    private val showBatchDialogState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Whitespace-only input does nothing, and the dialog stays open.
        if (quickTextInputState.value.isNotBlank()) {
            val parsed = TextExpenseParser.parse(
                quickTextInputState.value,
                currentYearState.intValue,
                currentMonthState.intValue,
                selectedDayState.intValue
            )
            parsed.forEach { dbHelper.insert(it) }
            itemsState.value = dbHelper.getByMonth(currentYearState.intValue, currentMonthState.intValue)
            quickTextInputState.value = ""
            showBatchDialogState.value = false
            // If parsing yields nothing, the dialog still closes and the toast reports 0.
            Toast.makeText(context, "✨ 成功智能导入 ${parsed.size} 笔账目！", Toast.LENGTH_SHORT).show()
        }
    }
}
