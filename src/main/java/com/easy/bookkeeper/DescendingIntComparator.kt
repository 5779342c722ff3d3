package com.easy.bookkeeper

/**
 * Non-Number values throw ClassCastException. Values are truncated first, so 2.7 and 2.2 compare
 * equal.
 */
class DescendingIntComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // 降序排列：将 compare 参数顺序反转
        return compareValues((b as Number).toInt(), (a as Number).toInt())
    }
}
