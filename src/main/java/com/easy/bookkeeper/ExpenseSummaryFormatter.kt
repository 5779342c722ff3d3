/*
 * Renders title then whole yuan, truncating: 12.9 becomes 12元.
 */
package com.easy.bookkeeper

object ExpenseSummaryFormatter : (ExpenseItem) -> CharSequence {
    override fun invoke(expense: ExpenseItem): CharSequence {
        return "${expense.title}${expense.amount.toInt()}元"
    }
}
