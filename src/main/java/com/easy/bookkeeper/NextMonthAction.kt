/*
 * Provides a no-argument callback that moves a shared month and year pair forward by one month.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.MutableIntState

internal class NextMonthAction(
    private val currentMonth: MutableIntState,
    private val currentYear: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // Month 12 wraps around: year Y and month 12 become year Y+1 and month 1.
        if (currentMonth.intValue == 12) {
            currentYear.intValue++
            currentMonth.intValue = 1
        } else {
            currentMonth.intValue++
        }
    }
}
