/*
 * Tests the rules beneath the screen, using a Robolectric application context and a new
 * ExpenseDbHelper for each test instance. Month actions change Compose int states in place. The
 * edit save action is called directly with its states. The JSON import and the local-backup
 * restore are run against the same table. The Excel month export is read back with Apache POI.
 */
package com.easy.bookkeeper

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db = ExpenseDbHelper(context)

    @Test
    fun monthsRollOverAtYearEnds() {
        val month = mutableIntStateOf(12)
        val year = mutableIntStateOf(2025)
        // December 2025 steps forward to January 2026 and back again, so the year changes with the
        // month at both ends.
        NextMonthAction(month, year)()
        assertEquals(2026 to 1, year.intValue to month.intValue)
        PreviousMonthAction(month, year)()
        assertEquals(2025 to 12, year.intValue to month.intValue)
    }

    @Test
    fun editRefusesBlankTitleAndNonPositiveAmount() {
        val id = db.insert(ExpenseItem(year = 2026, month = 3, day = 2, title = "午饭", amount = 12.9))
        val item = db.getAll().single()
        // A title of spaces only, a zero amount and a negative amount, each paired with an
        // otherwise valid field.
        for ((title, amount) in listOf("  " to "10", "晚饭" to "0", "晚饭" to "-3")) {
            val shown = mutableStateOf(true)
            // The arguments are the item, the helper, the context, the title and amount texts, the
            // chosen day (4), the year, the month, the list state and the dialog-shown flag.
            BookkeeperScreenEditSave(
                item, db, context, mutableStateOf(title), mutableStateOf(amount), mutableIntStateOf(4),
                mutableIntStateOf(2026), mutableIntStateOf(3), mutableStateOf(emptyList()), shown
            )()
            // A refused save leaves the dialog open.
            assertTrue(shown.value)
            assertEquals("请输入有效的名称和金额", ShadowToast.getTextOfLatestToast())
        }
        // The row keeps day 2, not the 4 passed in, and its old title and amount.
        assertEquals(listOf(ExpenseItem(id, 2026, 3, 2, "午饭", 12.9)), db.getAll())
    }

    @Test
    fun importSkipsExistingRecordsAndRestoresOnlyIntoEmptyTable() {
        db.insert(ExpenseItem(year = 2026, month = 3, day = 2, title = "午饭", amount = 15.0))
        val json = db.exportToJson()
        val backup = java.io.File(context.getExternalFilesDir(null) ?: context.filesDir, "easybook_local_backup.json")
        backup.writeText(json.replace("午饭", "早餐"))
        // The table already has a row, so the backup with 早餐 is not restored.
        db.checkAndRestoreFromLocalBackup()
        assertEquals(listOf("午饭"), db.getAll().map { it.title })
        // Importing the same records again adds none.
        assertEquals(0, db.importFromJson(json))
        // Expects 0 even though a well-formed 水果 entry sits beside an entry that has only a year.
        assertEquals(0, db.importFromJson("[{\"year\":2026,\"month\":3,\"day\":5,\"title\":\"水果\",\"amount\":8.5},{\"year\":2026}]"))
        db.delete(db.getAll().single().id)
        backup.writeText(json.replace("]", ",{\"year\":2026,\"month\":3,\"day\":5,\"title\":\"水果\",\"amount\":8.5}]"))
        // Once the table is empty, the restore brings back every backup entry, 午饭 and 水果.
        db.checkAndRestoreFromLocalBackup()
        assertEquals(listOf("午饭", "水果"), db.getAll().map { it.title })
    }

    @Test
    fun excelHasOneRowPerDayAndTheTotal() {
        val items = listOf(
            ExpenseItem(year = 2024, month = 2, day = 3, title = "午饭", amount = 15.0),
            ExpenseItem(year = 2024, month = 2, day = 3, title = "打车", amount = 20.5),
            ExpenseItem(year = 2024, month = 2, day = 29, title = "水果", amount = 8.0)
        )
        // February 2024 has 29 days.
        val file = ExcelExporter.exportMonth(context, 2024, 2, items)
        XSSFWorkbook(file.inputStream()).use { wb ->
            val sheet = wb.getSheetAt(0)
            // Row index equals the day number, so day 3 is row 3 and day 29 is row 29, and the
            // total follows in row 30. One day's entries sit side by side: the second title is in
            // column 3 and its amount in column 4.
            val row3 = sheet.getRow(3)
            assertEquals("2月3日", row3.getCell(0).stringCellValue)
            assertEquals(listOf("午饭", "打车"), listOf(row3.getCell(1).stringCellValue, row3.getCell(3).stringCellValue))
            assertEquals(20.5, row3.getCell(4).numericCellValue, 0.0)
            assertEquals("2月29日", sheet.getRow(29).getCell(0).stringCellValue)
            assertEquals("合计", sheet.getRow(30).getCell(0).stringCellValue)
            // 15 + 20.5 + 8 = 43.5.
            assertEquals(43.5, sheet.getRow(30).getCell(1).numericCellValue, 0.0)
        }
    }
}
