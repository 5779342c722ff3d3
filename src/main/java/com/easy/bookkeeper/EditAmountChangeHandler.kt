/*
 * Stores each new amount text in the edit state as typed, without parsing or checking it.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class EditAmountChangeHandler(
    private val editAmountState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        editAmountState.value = it
    }
}
