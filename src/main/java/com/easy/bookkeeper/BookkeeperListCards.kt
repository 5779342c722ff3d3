package com.easy.bookkeeper

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

@Composable
fun MoodHeroCard(
    greetingTitle: String,
    greetingSubtitle: String,
    currentMonth: Int,
    currentYear: Int,
    coroutineScope: CoroutineScope,
    onVpsClick: () -> Unit,
    isLoadingVps: Boolean,
    status: VpsStatus?,
    context: Context,
    onShareFile: (File) -> Unit,
    items: List<ExpenseItem>,
    decimalFormat: DecimalFormat,
    totalAmount: Double,
    dailyAverage: Double,
    todayTotal: Double
) {
    Card(
        Modifier.fillMaxWidth().padding(12.dp).clickable(onClick = onVpsClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF4F46E5), contentColor = Color.White)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(greetingTitle, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(greetingSubtitle, fontSize = 12.sp, color = Color(0xFFC7D2FE))
            Spacer(Modifier.height(10.dp))
            Text("${currentMonth}月支出 ¥${decimalFormat.format(totalAmount)}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Row {
                Text("日均 ¥${decimalFormat.format(dailyAverage)}", Modifier.weight(1f), fontSize = 13.sp)
                Text("今日 ¥${decimalFormat.format(todayTotal)}", Modifier.weight(1f), fontSize = 13.sp)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                when {
                    isLoadingVps -> "🛰️ 服务器状态加载中..."
                    status != null -> "🟢 服务器 ${status.status} · ${status.ip}"
                    else -> "☁️ 点击查看服务器状态"
                },
                fontSize = 11.sp,
                color = Color(0xFFC7D2FE)
            )
        }
    }
}

@Composable
fun EmptyListView() {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("📭", fontSize = 40.sp)
        Text("当月还没有记账", fontSize = 14.sp, color = Color.Gray)
        Text("在下方输入框记下第一笔吧", fontSize = 12.sp, color = Color.LightGray)
    }
}

@Composable
fun DayGroupCard(
    day: Int,
    items: List<ExpenseItem>,
    dayTotal: Double,
    weekday: String,
    isToday: Boolean,
    currentMonth: Int,
    currentYear: Int,
    context: Context,
    decimalFormat: DecimalFormat,
    onSelectDay: () -> Unit,
    onEdit: (ExpenseItem) -> Unit,
    onDelete: (ExpenseItem) -> Unit
) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onSelectDay).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${day}日", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(weekday, Modifier.padding(horizontal = 6.dp), fontSize = 12.sp, color = Color.Gray)
            if (isToday) {
                Text(
                    "今天",
                    Modifier.background(Color(0xFFEEF2FF), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp),
                    fontSize = 11.sp,
                    color = Color(0xFF4F46E5)
                )
            }
            Spacer(Modifier.weight(1f))
            Text("合计 ¥${decimalFormat.format(dayTotal)}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        items.forEach { item ->
            Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, Modifier.weight(1f), fontSize = 14.sp)
                Text("¥${decimalFormat.format(item.amount)}", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                IconButton(onClick = { onEdit(item) }) {
                    Icon(Icons.Default.Edit, "编辑", Modifier.size(18.dp), tint = Color.Gray)
                }
                IconButton(onClick = { onDelete(item) }) {
                    Icon(Icons.Default.Delete, "删除", Modifier.size(18.dp), tint = Color(0xFFEF4444))
                }
            }
        }
    }
}

@Composable
fun FooterSeal() {
    Text(
        "— 每一笔都算数 —",
        Modifier.fillMaxWidth().padding(16.dp),
        color = Color.LightGray,
        fontSize = 11.sp,
        textAlign = TextAlign.Center
    )
}

fun getWeekdayName(year: Int, month: Int, day: Int): String {
    val dayOfWeek = Calendar.getInstance().apply { set(year, month - 1, day) }.get(Calendar.DAY_OF_WEEK)
    return arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[dayOfWeek - 1]
}
