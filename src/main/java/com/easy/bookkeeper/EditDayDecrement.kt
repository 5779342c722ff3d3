/*
 * Lowers the edited day by one per call; at 1 the call does nothing.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

internal class EditDayDecrement(
    private val editDayState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (editDayState.intValue > 1) {
            editDayState.intValue--
        }
    }
}
