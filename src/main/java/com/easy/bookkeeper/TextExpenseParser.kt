/*
 * Turns free-form expense text into ExpenseItem records. parse splits the input into trimmed,
 * non-empty lines. A leading "M月D日" or "D日/号" anchor updates a running month and day, which carry
 * forward to later lines until another anchor appears. The rest of each line is split into
 * clauses, and the local parseClause pairs each clause's whitespace tokens into name and amount
 * pairs. Only pairs with a positive amount become items, and they all use the year passed in.
 */
package com.easy.bookkeeper

object TextExpenseParser {
    /**
     * 文本记账解析：按行识别日期锚点，再按子句与词项切分，
     * 支持两两配对的自由解析：名称+价格、价格+名称。
     */
    fun parse(input: String, defaultYear: Int, defaultMonth: Int, defaultDay: Int): List<ExpenseItem> {
        val results = mutableListOf<ExpenseItem>()

        // 预切分行
        val lines = input.lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        var currentYear = defaultYear
        var currentMonth = defaultMonth
        var currentDay = defaultDay

        // After stripping leading ¥/￥ and trailing 元/块, a token counts as an amount only if it is
        // digits with an optional decimal part: "¥12.5元" passes, while "12." and "-3" do not.
        fun isAmount(s: String): Boolean {
            val clean = s.trim()
                .replace(Regex("^[¥￥]+"), "")
                .replace(Regex("[元块]+$"), "")
                .trim()
            return clean.matches(Regex("^[0-9]+(?:\\.[0-9]+)?$"))
        }

        fun getAmount(s: String): Double {
            val clean = s.trim()
                .replace(Regex("^[¥￥]+"), "")
                .replace(Regex("[元块]+$"), "")
                .trim()
            // Callers reach this only after isAmount succeeds, so the 0.0 fallback would be
            // dropped by the positive-amount filter in the main loop.
            return clean.toDoubleOrNull() ?: 0.0
        }

        fun parseClause(clause: String): List<Pair<String, Double>> {
            val parsedItems = mutableListOf<Pair<String, Double>>()
            // 切分词素
            val tokens = clause.split(Regex("\\s+")).map { it.trim() }.filter { it.isNotEmpty() }
            
            var i = 0
            while (i < tokens.size) {
                val tok = tokens[i]
                // 清理词项中的金额标记
                val cleanTok = tok.replace(Regex("^[¥￥]+"), "").replace(Regex("[元块]+$"), "").trim()
                
                // 情景A：名称与金额粘连在同一词项中
                val embeddedMatch = Regex("^(.*?)([0-9]+(?:\\.[0-9]+)?)$").find(cleanTok)
                if (embeddedMatch != null && embeddedMatch.groupValues[1].isNotBlank() && embeddedMatch.groupValues[2].isNotBlank() && !isAmount(tok)) {
                    val rawTitle = embeddedMatch.groupValues[1].trim()
                    val amt = embeddedMatch.groupValues[2].toDoubleOrNull() ?: 0.0
                    parsedItems.add(Pair(rawTitle, amt))
                    i++
                    continue
                }

                // 情景B：此词项是纯数字/金额 -> 尝试寻找紧随其后的标题词项
                if (isAmount(tok)) {
                    val amt = getAmount(tok)
                    // The next token can serve as a title only when it is not itself an amount.
                    if (i + 1 < tokens.size && !isAmount(tokens[i + 1])) {
                        // 确保后面跟的不是一个新的另一笔开支（防止误绑）
                        if (i + 2 < tokens.size && isAmount(tokens[i + 2])) {
                            // "价格, 名称, 价格" -> 名称归属后一笔金额，此笔无名字
                            parsedItems.add(Pair("", amt))
                            i++
                        } else {
                            // "价格, 名称"
                            val title = tokens[i + 1].trimEnd(':', '：')
                            // The title is empty only when the token was all colons, such as ":",
                            // and then "未命名" is used.
                            parsedItems.add(Pair(title.ifEmpty { "未命名" }, amt))
                            i += 2
                        }
                    } else {
                        // 孤立金额
                        parsedItems.add(Pair("", amt))
                        i++
                    }
                    continue
                }

                // 情景C：此词项是纯标题 -> 尝试寻找紧随其后的数字
                if (i + 1 < tokens.size && isAmount(tokens[i + 1])) {
                    val amt = getAmount(tokens[i + 1])
                    val title = tok.trimEnd(':', '：')
                    parsedItems.add(Pair(title.ifEmpty { "未命名" }, amt))
                    i += 2
                    continue
                }

                // 情景D：孤立文字 -> 忽略、跳过。
                i++
            }
            return parsedItems
        }

        for (line in lines) {
            var content = line

            // 日期锚点探测
            val fullDateMatch = Regex("^([0-9]{1,2})?月([0-9]{1,2})[日号]\\s*(.*)$").find(content)
            if (fullDateMatch != null) {
                val mVal = fullDateMatch.groupValues[1]
                val dVal = fullDateMatch.groupValues[2]
                if (mVal.isNotEmpty()) currentMonth = mVal.toIntOrNull() ?: currentMonth
                currentDay = dVal.toIntOrNull() ?: currentDay
                // 将日期从正文剥离
                content = fullDateMatch.groupValues[3].trim()
            } else {
                // A day-only anchor such as "8号 咖啡 12" sets day 8 and keeps the current month.
                val dayOnlyMatch = Regex("^([0-9]{1,2})[日号]\\s*(.*)$").find(content)
                if (dayOnlyMatch != null) {
                    val dVal = dayOnlyMatch.groupValues[1]
                    currentDay = dVal.toIntOrNull() ?: currentDay
                    content = dayOnlyMatch.groupValues[2].trim()
                }
            }
            
            // A line holding only an anchor still moves the date for the lines after it.
            if (content.isEmpty()) continue
            
            // 子句级别拆解
            val clauses = content.split(Regex("[,，;；、]")).map { it.trim() }.filter { it.isNotEmpty() }
            
            for (clause in clauses) {
                val parsedItems = parseClause(clause)
                for (item in parsedItems) {
                    // Amounts of zero, such as "0", are dropped here.
                    if (item.second > 0.0) {
                        results.add(
                            ExpenseItem(
                                year = currentYear,
                                month = currentMonth,
                                day = currentDay,
                                title = item.first, // 可以为空
                                amount = item.second
                            )
                        )
                    }
                }
            }
        }
        return results
    }
}
