/*
 * Holds one expense row as read from or written to storage.
 */
package com.easy.bookkeeper

data class ExpenseItem(
    val id: Long = System.currentTimeMillis(),
    val year: Int,
    val month: Int,
    val day: Int,
    val title: String,
    val amount: Double
)
