/*
 * Emits one clickable chip per quickTags entry into a lazy row. Tapping a chip appends the tag's
 * text after its first space to the shared unifiedInput state, which links the row to the input
 * field.
 */
package com.easy.bookkeeper

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// LazyListScope 内容提供者，用于渲染快速标签行
internal class QuickTagsLazyRowContent(
    private val quickTags: List<String>,
    private val unifiedInput: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(items: LazyListScope) {
        items.items(quickTags) { tag ->
            val cleanTag = tag.substringAfter(" ")
            // 点击后将标签追加到输入框的Lambda
            val onTapAction = remember(cleanTag) { {
                // Reads the input at tap time, so "coffee " becomes "coffee Lunch ". Blank input
                // is replaced rather than prefixed, and the trailing space separates the next tag.
                unifiedInput.value = (if (unifiedInput.value.isBlank()) cleanTag else "${unifiedInput.value} $cleanTag") + " "
            } }

            Surface(
                modifier = Modifier.clickable(onClick = onTapAction),
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF1F5F9),
                border = BorderStroke(width = 1.dp, color = Color(0xFFE2E8F0))
            ) {
                Text(
                    text = tag,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    fontSize = 12.sp,
                    color = Color(0xFF334155),
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
