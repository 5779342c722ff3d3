/*
 * Orders integers from largest to smallest, so 5 comes before 3.
 */
package com.easy.bookkeeper

class DescendingIntComparator : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        // 降序排列：将 compare 参数顺序反转
        return compareValues(b, a)
    }
}
