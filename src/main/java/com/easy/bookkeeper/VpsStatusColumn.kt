/*
 * Draws a server status card from two states owned by the caller: a loading flag and the last
 * fetched status. The online row depends only on a status being present. The lower area picks one
 * of three cases in order: a progress bar while loading, the status details when a status exists,
 * or else a gray hint. Both MutableState values are read inside the composable, so Compose redraws
 * the card whenever the caller changes either one.
 */
package com.easy.bookkeeper

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class VpsStatusColumn(
    private val isLoadingVps: MutableState<Boolean>,
    private val vpsStatus: MutableState<VpsStatus?>
) {
    /**
     * This is a ColumnScope extension declared as a member, so it can only be called inside a
     * column's content lambda with this instance in scope, for example with(statusColumn) {
     * Content() }.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(12.dp)) {
            // Online is shown only for a fetched status.
            if (vpsStatus.value != null) Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(8.dp).background(Color(0xFF22C55E), CircleShape))
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = "服务器状态: 在线 (ONLINE)", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFF15803D))
            }
            Spacer(modifier = Modifier.height(6.dp))
            // Loading is checked first, so during a refresh the old details stay hidden behind the
            // progress bar while the online row above still shows.
            if (isLoadingVps.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = Color(0xFF22C55E))
            } else if (vpsStatus.value != null) {
                // Safe calls are needed here because a MutableState's value can't be smart-cast,
                // even after the null check above.
                Text(
                    text = "服务器 IP: ${vpsStatus.value?.ip}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color(0xFF1E293B)
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "系统负载:\n${vpsStatus.value?.uptime}",
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    color = Color(0xFF334155)
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "磁盘空间:\n${vpsStatus.value?.disk}",
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    color = Color(0xFF334155)
                )
            } else {
                // This is reached only when nothing is loading and no status has been fetched.
                Text(text = "暂未获取到VPS信息，请检查网络连接", fontSize = 12.sp, color = Color.Gray)
            }
        }
    }
}
