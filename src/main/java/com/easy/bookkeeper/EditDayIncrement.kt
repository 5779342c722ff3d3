/*
 * Raises the edited day by one per call; at 31 the call does nothing, whatever the month.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

internal class EditDayIncrement(
    private val editDayState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (editDayState.intValue < 31) {
            editDayState.intValue++
        }
    }
}
