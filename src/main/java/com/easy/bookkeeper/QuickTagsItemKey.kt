/*
 * Maps a list index to a key by applying key to that item.
 */
package com.easy.bookkeeper

// 为LazyRow项提供键
internal class QuickTagsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
