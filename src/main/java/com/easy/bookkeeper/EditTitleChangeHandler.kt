/*
 * Stores each new title text in the edit state as typed, untrimmed and unchecked.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableState

internal class EditTitleChangeHandler(
    private val editTitleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        editTitleState.value = it
    }
}
