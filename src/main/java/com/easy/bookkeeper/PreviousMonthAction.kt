/*
 * Provides a no-argument callback that moves a shared month and year pair back by one month.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

internal class PreviousMonthAction(
    private val currentMonth: MutableIntState,
    private val currentYear: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // Month 1 wraps around: year Y and month 1 become year Y-1 and month 12.
        if (currentMonth.intValue == 1) {
            currentYear.intValue--
            currentMonth.intValue = 12
        } else {
            currentMonth.intValue--
        }
    }
}
