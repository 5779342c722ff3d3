/*
 * Provides a value-change callback that copies each new string into the shared input state.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class UnifiedInputTextChanged(
    private val unifiedInput: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        unifiedInput.value = it
    }
}
