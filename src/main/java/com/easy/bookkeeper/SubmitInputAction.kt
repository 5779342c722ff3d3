package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

/**
 * Button version of the keyboard submit. The value is read when invoked, not when this object is
 * built.
 */
internal class SubmitInputAction(
    private val unifiedInput: androidx.compose.runtime.MutableState<String>,
    private val context: android.content.Context,
    private val currentYear: MutableIntState,
    private val currentMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val dbHelper: ExpenseDbHelper,
    private val items: androidx.compose.runtime.MutableState<List<ExpenseItem>>
) : () -> Unit {

    override fun invoke() {
        submitInput(
                context,
                currentYear,
                currentMonth,
                selectedDay,
                dbHelper,
                items,
                unifiedInput,
                unifiedInput.value
        )
    }
}
