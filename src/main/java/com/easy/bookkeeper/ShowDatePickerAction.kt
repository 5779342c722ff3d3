/*
 * Wraps a callback as a function object that forwards each invocation.
 */
package com.easy.bookkeeper

// 显示日期选择对话框
internal class ShowDatePickerAction(private val showDatePicker: () -> Unit) : () -> Unit {
    override fun invoke() = showDatePicker()
}
