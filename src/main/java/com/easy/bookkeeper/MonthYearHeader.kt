/*
 * Draws a compact row with a previous-month button, a bold white year-and-month label and a
 * next-month button. The class holds the shared month and year state, and PreviousMonthAction and
 * NextMonthAction receive those same state objects. The label reads intValue during composition,
 * so any change the actions make recomposes the header with the new text.
 */
package com.easy.bookkeeper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MonthYearHeader(
    private val currentMonth: MutableIntState,
    private val currentYear: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Because remember has no key, the action is built once and reused across
            // recompositions, so it stays bound to the state objects captured on first
            // composition.
            IconButton(
                onClick = remember { PreviousMonthAction(currentMonth, currentYear) },
                modifier = Modifier.size(28.dp)
            ) {
                Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "上月")
            }
            // The month is shown as its raw int with no zero padding, so 3 appears as 3, not 03.
            Text(
                text = "${currentYear.intValue}年${currentMonth.intValue}月",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            IconButton(
                onClick = remember { NextMonthAction(currentMonth, currentYear) },
                modifier = Modifier.size(28.dp)
            ) {
                Icon(Icons.Default.KeyboardArrowRight, contentDescription = "下月")
            }
        }
    }
}
