/*
 * Fills a lazy list with one month of the bookkeeping screen: a header card, an empty notice when
 * there are no entries, one card per day in the grouped map's key order, and a footer. It holds no
 * state of its own and only reads and writes the Compose states handed in. A day card's select,
 * edit and delete actions therefore reach the rest of the screen through those shared states. Edit
 * only loads the chosen entry into the edit fields and raises the dialog flag; this class does not
 * save it. Delete goes straight to ExpenseDbHelper.
 */
package com.easy.bookkeeper

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.text.DecimalFormat
import java.util.SortedMap

// 账本列表内容：顶部卡片、按日分组的账目与页脚
class BookkeeperListBuilder(
    private val grouped: SortedMap<Int, List<ExpenseItem>>,
    private val greetingTitle: String,
    private val greetingSubtitle: String,
    private val currentMonthState: MutableIntState,
    private val currentYearState: MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val showVpsDialogState: MutableState<Boolean>,
    private val isLoadingVpsState: MutableState<Boolean>,
    private val vpsStatusState: MutableState<VpsStatus?>,
    private val context: Context,
    private val onShareFile: (File) -> Unit,
    private val itemsState: MutableState<List<ExpenseItem>>,
    private val decimalFormat: DecimalFormat,
    private val totalAmount: Double,
    private val dailyAverage: Double,
    private val todayTotal: Double,
    private val todayYear: Int,
    private val todayMonth: Int,
    private val todayDay: Int,
    private val selectedDayState: MutableIntState,
    private val editingItemState: MutableState<ExpenseItem?>,
    private val editTitleState: MutableState<String>,
    private val editAmountState: MutableState<String>,
    private val editDayState: MutableIntState,
    private val showEditDialogState: MutableState<Boolean>,
    private val dbHelper: ExpenseDbHelper
) : (LazyListScope) -> Unit {

    /**
     * The header and footer are emitted unconditionally, so they frame the list even when the
     * month has no entries.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // 1. 顶部问候卡片
        lazyColumn.item(key = "mood_hero_card") {
            // The VPS click only sets the dialog flag; loading and status are read from their
            // states as they stand at composition.
            MoodHeroCard(
                greetingTitle = greetingTitle,
                greetingSubtitle = greetingSubtitle,
                currentMonth = currentMonthState.intValue,
                currentYear = currentYearState.intValue,
                coroutineScope = coroutineScope,
                onVpsClick = { showVpsDialogState.value = true },
                isLoadingVps = isLoadingVpsState.value,
                status = vpsStatusState.value,
                context = context,
                onShareFile = onShareFile,
                items = itemsState.value,
                decimalFormat = decimalFormat,
                totalAmount = totalAmount,
                dailyAverage = dailyAverage,
                todayTotal = todayTotal
            )
        }

        // 2. 空列表提示
        if (grouped.isEmpty()) {
            // Added without a key, so Compose identifies it by position.
            lazyColumn.item {
                EmptyListView()
            }
        }

        // 3. 按日分组的账目
        grouped.forEach { (day, dayItems) ->
            val dayTotal = dayItems.sumOf { it.amount }
            // The weekday comes from the viewed year and month plus the map key, not from the
            // items. dayTotal sums raw amounts, so 12.5 and 3.25 give 15.75.
            val weekday = getWeekdayName(currentYearState.intValue, currentMonthState.intValue, day)
            // The same day number in another month or year is not marked as today.
            val isToday = (currentYearState.intValue == todayYear && currentMonthState.intValue == todayMonth && day == todayDay)

            // Map keys are distinct, so keys like day_5 stay unique. onSelectDay sets
            // selectedDayState, which BatchImportAction passes to the parser. onEdit seeds
            // editDayState from the item's own day.
            lazyColumn.item(key = "day_$day") {
                // Edit fills the amount in full (12.9 stays "12.9"), so it reads back as the same
                // amount. Delete removes the row from the database, then reloads the whole viewed
                // month.
                DayGroupCard(
                    day = day,
                    items = dayItems,
                    dayTotal = dayTotal,
                    weekday = weekday,
                    isToday = isToday,
                    currentMonth = currentMonthState.intValue,
                    currentYear = currentYearState.intValue,
                    context = context,
                    decimalFormat = decimalFormat,
                    onSelectDay = { selectedDayState.intValue = day },
                    onEdit = { item ->
                        editingItemState.value = item
                        editTitleState.value = item.title
                        editAmountState.value = item.amount.toString()
                        editDayState.intValue = item.day
                        showEditDialogState.value = true
                    },
                    onDelete = { item ->
                        dbHelper.delete(item.id)
                        itemsState.value = dbHelper.getByMonth(currentYearState.intValue, currentMonthState.intValue)
                    }
                )
            }
        }

        // 4. 垫底
        lazyColumn.item {
            // The footer row, also unkeyed, always comes last.
            FooterSeal()
        }
    }
}
