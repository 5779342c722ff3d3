/*
 * Exports the month's expenses by passing the state-held list, year and month to ExcelExporter,
 * then handing the returned file to onShareFile.
 */
package com.easy.bookkeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

internal fun ExportMonthClick(
    context: Context,
    onShareFile: (File) -> Unit,
    items: MutableState<List<ExpenseItem>>,
    currentYear: MutableIntState,
    currentMonth: MutableIntState
) {
    // With an empty list only a toast is shown, and no file is created or shared.
    if (items.value.isEmpty()) {
        Toast.makeText(context, "当月暂无支出数据", Toast.LENGTH_SHORT).show()
        return
    }
    val file = ExcelExporter.exportMonth(
        context, currentYear.intValue, currentMonth.intValue, items.value
    )
    onShareFile(file)
}
