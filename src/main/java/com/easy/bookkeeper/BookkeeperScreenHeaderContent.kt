/*
 * Renders a compact date header: a calendar icon followed by a column with the current month and
 * selected day above a small fixed hint line. The two shared int states are only read here, so any
 * change made to them elsewhere recomposes this header with the new label. Nothing here handles
 * clicks or writes state.
 */
package com.easy.bookkeeper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The parameters are MutableIntState rather than Int, so reading intValue inside Text subscribes
 * this composable to later changes.
 */
@Composable
internal fun BookkeeperScreenHeaderContent(
    currentMonth: MutableIntState,
    selectedDay: MutableIntState
) {
        Row(
                modifier = Modifier.padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
        ) {
            // The icon has a null contentDescription, so accessibility services skip it and the
            // date text carries the meaning.
            Icon(
                    Icons.Default.CalendarMonth,
                    contentDescription = null,
                    tint = Color(0xFF4F46E5),
                    modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
            ) {
                // The date has no year and no zero padding; for example, month 3 and day 7 render
                // as 3月7日.
                Text(
                        text = "${currentMonth.intValue}月${selectedDay.intValue}日",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF4338CA)
                )
                Text("点改日期", fontSize = 9.sp, color = Color(0xFF6366F1))
            }
        }
}
