package com.easy.bookkeeper

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableIntState

/**
 * Keyboard action that submits the unified input. It passes both the holder and its value, which
 * is read when the IME action fires.
 */
internal class UnifiedInputImeAction(
    private val unifiedInput: androidx.compose.runtime.MutableState<String>,
    private val context: android.content.Context,
    private val currentYear: MutableIntState,
    private val currentMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val dbHelper: ExpenseDbHelper,
    private val items: androidx.compose.runtime.MutableState<List<ExpenseItem>>
) : Function1<KeyboardActionScope, Unit> {

    /**
     * The scope is unused, so the default IME action is not run.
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
