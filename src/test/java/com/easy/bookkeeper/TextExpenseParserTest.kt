/*
 * Fixes TextExpenseParser.parse to 20 May 2026 and compares title, amount and month/day triples.
 * The cases cover name and amount in either order, splitting into clauses, day anchors that carry
 * over to later lines, and text without a positive amount.
 */
package com.easy.bookkeeper

import org.junit.Assert.assertEquals
import org.junit.Test

class TextExpenseParserTest {
    private fun parse(text: String) =
        TextExpenseParser.parse(text, 2026, 5, 20).map { Triple(it.title, it.amount, "${it.month}/${it.day}") }

    @Test
    fun pairsNamesAndAmountsInEitherOrder() {
        assertEquals(listOf(Triple("午饭", 15.0, "5/20")), parse("午饭 15"))
        assertEquals(listOf(Triple("午饭", 15.0, "5/20")), parse("15 午饭"))
        // A leading amount with no name before it gets an empty title, and 午饭 then pairs with the
        // 20 after it.
        assertEquals(listOf(Triple("", 15.0, "5/20"), Triple("午饭", 20.0, "5/20")), parse("15 午饭 20"))
        assertEquals(listOf(Triple("午饭", 15.0, "5/20")), parse("午饭： 15"))
    }

    @Test
    fun splitsClausesAndStripsCurrencyMarks() {
        assertEquals(listOf(Triple("午饭", 15.0, "5/20"), Triple("打车", 20.0, "5/20")), parse("午饭15元，打车 20"))
        assertEquals(listOf(Triple("咖啡", 30.0, "5/20")), parse("¥30 咖啡"))
    }

    @Test
    fun dateAnchorsHoldForFollowingLines() {
        assertEquals(
            listOf(Triple("早餐", 8.0, "5/3"), Triple("地铁", 4.0, "5/3"), Triple("水果", 12.5, "5/5")),
            parse("3号 早餐 8\n地铁 4\n5日 水果 12.5")
        )
        // A 月 anchor sets the month as well as the day.
        assertEquals(listOf(Triple("咖啡", 30.0, "12/3")), parse("12月3日 咖啡 30"))
    }

    @Test
    fun textWithoutPositiveAmountGivesNothing() {
        assertEquals(emptyList<Any>(), parse("随便写写"))
        assertEquals(emptyList<Any>(), parse("午饭 0"))
    }
}
