/*
 * Wraps submitInput as a no-argument callback by holding every shared state and helper it needs.
 */
package com.easy.bookkeeper

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SubmitInputAction(
    private val unifiedInput: MutableState<String>,
    private val context: Context,
    private val currentYear: MutableIntState,
    private val currentMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val dbHelper: ExpenseDbHelper,
    private val items: MutableState<List<ExpenseItem>>
) : () -> Unit {

    override fun invoke() {
        // The input text is read when the callback is invoked, not when it is built. submitInput
        // therefore gets the latest text together with its state holder.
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
