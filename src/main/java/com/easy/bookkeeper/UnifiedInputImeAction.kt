/*
 * Makes the same submitInput call as SubmitInputAction, but with the (KeyboardActionScope) -> Unit
 * shape that Compose keyboard actions expect.
 */
package com.easy.bookkeeper

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class UnifiedInputImeAction(
    private val unifiedInput: MutableState<String>,
    private val context: Context,
    private val currentYear: MutableIntState,
    private val currentMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val dbHelper: ExpenseDbHelper,
    private val items: MutableState<List<ExpenseItem>>
) : (KeyboardActionScope) -> Unit {

    /**
     * The scope argument is unused, so defaultKeyboardAction is never called here.
     * unifiedInput.value is read at the moment the IME action fires.
     */
    override fun invoke(scope: KeyboardActionScope) {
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
