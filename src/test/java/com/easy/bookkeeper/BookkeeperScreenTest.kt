/*
 * Drives MainActivity under Robolectric through its Compose semantics tree, the way a person
 * would: each test seeds rows through ExpenseDbHelper, launches, then types, clicks and checks
 * toasts, shown texts and the rows that `dbHelper` returns. ScreenTestBase keeps state for one
 * test. Today's date fields fix the expected labels. `launch` must run before any helper that
 * reads `activity` or queries nodes, and `close` ends the scenario after each test.
 */
package com.easy.bookkeeper

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** What the screen tests share: MainActivity started on a seeded database, and a person's actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
abstract class ScreenTestBase {
    // As on a device, the screen's coroutines resume on the main thread (the default test
    // dispatcher would resume them on the network thread, where a toast can't be shown).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    val context: Application = ApplicationProvider.getApplicationContext()
    val today: LocalDate = LocalDate.now()
    val year = today.year
    val month = today.monthValue
    val day = today.dayOfMonth
    /**
     * A different day of the same month, which may fall after today: today minus one, or 2 when
     * today is the 1st (on the 15th it is 14, on the 1st it is 2).
     */
    val otherDay = if (day > 1) day - 1 else 2
    lateinit var activity: MainActivity
    /**
     * A getter, so the path is worked out again on each use: the external files folder, or the
     * internal one when that is null. RulesTest uses the same file name for the local backup.
     */
    val backup get() = File(context.getExternalFilesDir(null) ?: context.filesDir, "easybook_local_backup.json")

    /**
     * Builds an entry in the current year, in this month unless another month is given.
     */
    fun item(day: Int, title: String, amount: Double, month: Int = this.month) =
        ExpenseItem(year = year, month = month, day = day, title = title, amount = amount)

    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(vararg items: ExpenseItem) {
        // FileProvider keeps the paths of the first test's app folders; each test has new ones.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The rows are written and the helper closed before the activity starts, so its first load
        // already holds them.
        ExpenseDbHelper(context).run { items.forEach { insert(it) }; close() }
        // Keeps the running instance for the tests that read its `dbHelper` or its shadow.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Moves the Compose clock on by one frame before any node is queried.
        rule.mainClock.advanceTimeByFrame()
    }

    @After
    fun close() {
        // Null when the test never called `launch`.
        scenario?.close()
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()
    fun clickIcon(description: String) = rule.onNodeWithContentDescription(description).performClick()
    /**
     * `onNode` needs exactly one match, so this is the single editable field outside any dialog;
     * fields inside the import and edit dialogs are excluded.
     */
    fun input() = rule.onNode(hasSetTextAction() and !hasAnyAncestor(isDialog()))
    /**
     * Reads the field's current text from its semantics rather than from what is drawn.
     */
    fun inputText() = input().fetchSemanticsNode().config[SemanticsProperties.EditableText].text
    fun assertShown(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }
    /**
     * Titles in the order that `getAll` returns them.
     */
    fun titles() = activity.dbHelper.getAll().map { it.title }
}

/** Jobs 1 to 12, each used through MainActivity as a person would. */
class BookkeeperScreenTest : ScreenTestBase() {
    @Test
    fun startShowsTodaysMonthAndDay() {
        launch()
        assertShown("${year}年${month}月", "${month}月${day}日")
    }

    @Test
    fun typedTextIsAddedBySendButtonAndKeyboardAction() {
        launch()
        input().performTextInput("午饭 15，打车 20")
        clickIcon("发送")
        // Both comma-separated clauses become entries, and the toast lists each one with a whole
        // amount as "15元".
        assertEquals("✅ 已记录 2 笔：午饭15元、打车20元", ShadowToast.getTextOfLatestToast())
        input().performTextInput("咖啡 30")
        input().performImeAction()
        assertShown("午饭", "打车", "咖啡", "合计 ¥65")
        // The input is cleared after a successful add, and each entry takes the selected day,
        // which is today by default.
        assertEquals("", inputText())
        assertEquals(listOf(day, day, day), activity.dbHelper.getAll().map { it.day })
    }

    @Test
    fun blankOrUnparsableInputChangesNothing() {
        launch()
        clickIcon("发送")
        assertEquals("请先输入要记录的内容", ShadowToast.getTextOfLatestToast())
        input().performTextInput("随便写写")
        clickIcon("发送")
        // Unparsable text stays in the input and adds no row.
        assertEquals("随便写写", inputText())
        assertTrue(titles().isEmpty())
    }

    @Test
    fun quickTagsPutTheirWordIntoTheInput() {
        launch()
        click("🍜 午饭")
        click("🚕 打车")
        // Pins the exact spacing that two tag taps produce, including the trailing space.
        assertEquals("午饭  打车 ", inputText())
    }

    @Test
    fun voiceInputPutsRecognisedTextIntoTheInput() {
        launch()
        clickIcon("语音输入")
        // The speech request is taken from the shadow and answered with RESULT_OK and one result;
        // `waitForIdle` lets the screen recompose with it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("咖啡 30"))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        rule.waitForIdle()
        assertEquals("咖啡 30", inputText())
    }

    @Test
    fun chosenDateIsGivenToNewEntries() {
        launch()
        click("点改日期")
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog counts months from zero, so month 5 is passed as 4.
        picker.updateDate(year, month - 1, otherDay)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertShown("${month}月${otherDay}日")
        input().performTextInput("午饭 15")
        clickIcon("发送")
        assertEquals(listOf(otherDay), activity.dbHelper.getAll().map { it.day })
    }

    @Test
    fun batchImportAddsEveryLine() {
        launch()
        clickIcon("批量导入")
        // Picks the dialog's field, which `input()` excludes. The "1号" anchor puts all three lines
        // on the 1st of this month, and their total is 8 + 4 + 12.5 = 24.5.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("1号 早餐 8\n地铁 4\n水果 12.5")
        click("导入")
        assertEquals("✨ 成功智能导入 3 笔账目！", ShadowToast.getTextOfLatestToast())
        assertShown("早餐", "地铁", "水果", "合计 ¥24.5")
        rule.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun arrowsBrowseMonths() {
        // `minusMonths` and `plusMonths` cross year ends, so a test run in January seeds December
        // of the year before.
        val previous = today.minusMonths(1)
        val next = today.plusMonths(1)
        launch(ExpenseItem(year = previous.year, month = previous.monthValue, day = 1, title = "房租", amount = 3000.0))
        clickIcon("上月")
        assertShown("${previous.year}年${previous.monthValue}月", "房租")
        // From the previous month, two steps forward reach the next month, which has no rows.
        clickIcon("下月")
        clickIcon("下月")
        assertShown("${next.year}年${next.monthValue}月", "当月还没有记账")
    }

    @Test
    fun monthOverviewGroupsByDayNewestFirstWithTotals() {
        launch(item(day, "午饭", 15.0), item(otherDay, "早餐", 8.5), item(day, "打车", 20.0))
        val total = 43.5
        val weekdays = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        // Today's entries give 15 + 20 = 35. The daily average divides the 43.5 month total by
        // today's day number, with up to two decimals: on the 10th that is 4.35. `dayOfWeek.value`
        // runs from 1 (Monday) to 7, hence the minus one.
        assertShown(
            "${month}月支出 ¥43.5", "今日 ¥35", "日均 ¥${java.text.DecimalFormat("0.##").format(total / day)}",
            "今天", "合计 ¥35", "合计 ¥8.5", weekdays[today.dayOfWeek.value - 1]
        )
        fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        // Days are listed newest first, so today's header is above the other day's only when today
        // is later. On the 1st the other day is the 2nd, so it comes first.
        assertEquals(day > otherDay, top("${day}日") < top("${otherDay}日"))
        // Within one day, entries keep insertion order: 午饭 was inserted before 打车.
        assertTrue(top("午饭") < top("打车"))
    }

    @Test
    fun editChangesTitleAndDayAndKeepsTheAmount() {
        launch(item(2, "午饭", 12.9))
        clickIcon("编辑")
        // The dialog opens with the stored amount, 12.9.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("12.9")).assertExists()
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("午饭")).performTextReplacement("晚饭")
        // Moves the entry from the 2nd to the 1st.
        clickIcon("前一天")
        click("保存")
        assertShown("晚饭", "¥12.9", "1日")
        // On a fresh database the single row has id 1. Only the title and the day differ from what
        // was stored.
        assertEquals(listOf(item(1, "晚饭", 12.9).copy(id = 1)), activity.dbHelper.getAll())
    }

    @Test
    fun deleteRemovesTheEntry() {
        launch(item(day, "午饭", 15.0), item(day, "打车", 20.0))
        // The first delete icon belongs to the first listed entry, 午饭.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.onNodeWithText("午饭").assertDoesNotExist()
        assertEquals(listOf("打车"), titles())
    }

    @Test
    fun exportSharesTheMonthAsXlsx() {
        launch()
        clickIcon("导出Excel")
        // With no rows in the month, export only shows a toast and starts nothing.
        assertEquals("当月暂无支出数据", ShadowToast.getTextOfLatestToast())
        activity.dbHelper.insert(item(day, "午饭", 15.0))
        input().performTextInput("打车 20")
        clickIcon("发送")
        clickIcon("导出Excel")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. Its stream is a content URI from the app's
        // FileProvider under `exports`, named after the year and month.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.easy.bookkeeper.fileprovider", uri.authority)
        assertEquals("/exports/${year}年${month}月支出对账表.xlsx", uri.path)
        // The workbook is written into the cache folder before it is shared, so the file must not
        // be empty.
        assertTrue(File(context.cacheDir, "exports/${year}年${month}月支出对账表.xlsx").length() > 0)
    }

    @Test
    fun localBackupIsRestoredAtStartAndRewrittenAfterChanges() {
        // A backup file written before launch, holding one entry on the 1st, is restored into the
        // empty table at start. After a send, the file is written again with the new entry.
        backup.writeText("""[{"year":$year,"month":$month,"day":1,"title":"早餐","amount":8}]""")
        launch()
        assertShown("早餐")
        input().performTextInput("咖啡 30")
        clickIcon("发送")
        assertTrue(backup.readText().contains("咖啡"))
    }
}
