/*
 * Writes each new input string into the quick-text state that BatchImportAction later parses.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

class QuickTextChangeHandler(
    private val quickTextInputState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        quickTextInputState.value = it
    }
}
