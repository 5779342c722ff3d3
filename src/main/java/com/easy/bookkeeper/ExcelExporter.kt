/*
 * Builds a one-sheet XLSX monthly reconciliation table from expense items and saves it in the app
 * cache. exportMonth prepares fonts and cell styles cloned from one bordered, centered base, then
 * writes a header row, one row per calendar day with up to six remark/amount pairs, and a merged
 * total row. Finally it sets column widths and writes the workbook to the file it returns.
 */
package com.easy.bookkeeper

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFWorkbook

object ExcelExporter {

    /**
     * 导出月度对账表 Excel 文件
     * 格式参照：[日期 | 备注 | 金额 | 备注 | 金额 | ...] -> 共 6 组，超出部分不写入
     */
    fun exportMonth(context: Context, year: Int, month: Int, items: List<ExpenseItem>): File {
        val wb = XSSFWorkbook()
        val sheet = wb.createSheet("${month}月对账表")

        // 1. 字体预设
        val fontTitle = wb.createFont().apply { bold = true; fontHeightInPoints = 11; fontName = "宋体" }
        val fontRegular = wb.createFont().apply { fontHeightInPoints = 10; fontName = "宋体" }
        val fontBold = wb.createFont().apply { bold = true; fontHeightInPoints = 10; fontName = "宋体" }

        // 2. 样式预设
        val baseStyle = wb.createCellStyle().apply {
            borderTop = BorderStyle.THIN
            borderBottom = BorderStyle.THIN
            borderLeft = BorderStyle.THIN
            borderRight = BorderStyle.THIN
            alignment = HorizontalAlignment.CENTER
            verticalAlignment = VerticalAlignment.CENTER
            setFont(fontRegular)
        }

        val headerCellStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            setFont(fontTitle)
        }

        val dateCellStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            setFont(fontBold)
        }

        // Amount cells are bold with a solid yellow fill, and the format adds thousands separators
        // and up to two decimals, so 1234.5 shows as 1,234.5.
        val amountYellowStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            setFont(fontBold)
            fillForegroundColor = IndexedColors.YELLOW.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            dataFormat = wb.createDataFormat().getFormat("#,##0.##")
        }

        val remarkCellStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            alignment = HorizontalAlignment.CENTER
            setFont(fontRegular)
        }

        val totalLabelStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            setFont(fontBold)
            alignment = HorizontalAlignment.CENTER
        }

        val totalSumStyle = wb.createCellStyle().apply {
            cloneStyleFrom(baseStyle)
            setFont(fontBold)
            alignment = HorizontalAlignment.CENTER
            dataFormat = wb.createDataFormat().getFormat("#,##0.##")
        }

        // 3. 构造标题行（第 0 行）
        val headerRow = sheet.createRow(0)
        headerRow.heightInPoints = 22f
        val dateHeaderCell = headerRow.createCell(0)
        dateHeaderCell.setCellValue("日期")
        dateHeaderCell.cellStyle = headerCellStyle

        // 备注与金额交替填充区域，共 6 组 12 列
        val maxPairs = 6
        // One date column plus six remark/amount pairs gives 13 columns, indices 0 to 12.
        val totalColsCount = 1 + maxPairs * 2
        // All header cells get the style, not just the labeled one, so borders show across the
        // merged range; only column 1 holds text.
        for (i in 1 until totalColsCount) {
            val c = headerRow.createCell(i)
            if (i == 1) {
                c.setCellValue("备注")
            }
            c.cellStyle = headerCellStyle
        }
        // 第 0 行合并：“备注”大标题跨多列
        sheet.addMergedRegion(CellRangeAddress(0, 0, 1, totalColsCount - 1))

        // 4. 填充日常日期行
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        // Calendar months are zero-based, so month 4 becomes 3 and yields 30 day rows.
        cal.set(Calendar.MONTH, month - 1)
        // Pinning the day to 1 keeps the date valid, so the maximum is taken for the requested
        // month rather than a rolled-over one.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        val maxDaysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

        val itemsByDay = items.groupBy { it.day }
        // Row 0 is the header, so day rows start at 1 and the total row lands at index days + 1,
        // e.g. 31 for a 30-day month.
        var currentRowIdx = 1

        for (d in 1..maxDaysOfMonth) {
            val row = sheet.createRow(currentRowIdx)
            row.heightInPoints = 20f

            val dateCell = row.createCell(0)
            dateCell.setCellValue("${month}月${d}日")
            dateCell.cellStyle = dateCellStyle

            val dayItems = itemsByDay[d] ?: emptyList()

            var colIdx = 1
            // Each item puts its title at an odd column and its amount in the next; once colIdx
            // reaches 13, further items are skipped, so a day's seventh item is not written.
            dayItems.forEach { it ->
                if (colIdx < totalColsCount) {
                    val remarkCell = row.createCell(colIdx)
                    remarkCell.setCellValue(it.title)
                    remarkCell.cellStyle = remarkCellStyle
                    colIdx++

                    val amountCell = row.createCell(colIdx)
                    amountCell.setCellValue(it.amount)
                    amountCell.cellStyle = amountYellowStyle
                    colIdx++
                }
            }
            // 填充余下空白单元格
            while (colIdx < totalColsCount) {
                // Unused pairs get an empty remark and an unvalued amount cell carrying only the
                // yellow style, so borders and fill stay continuous.
                val remarkCell = row.createCell(colIdx)
                remarkCell.setCellValue("")
                remarkCell.cellStyle = remarkCellStyle
                colIdx++

                val amountCell = row.createCell(colIdx)
                amountCell.setCellStyle(amountYellowStyle)
                colIdx++
            }

            currentRowIdx++
        }

        // 5. 填充汇总合计行
        val sumRow = sheet.createRow(currentRowIdx)
        sumRow.heightInPoints = 24f
        val sumLabelCell = sumRow.createCell(0)
        sumLabelCell.setCellValue("合计")
        sumLabelCell.cellStyle = totalLabelStyle

        // 计算本月总金额
        val totalAmountSum = items.sumOf { it.amount }

        // The total sums every item in the list, whatever the per-day limit or its day field; it
        // goes in column 1 and the other cells are styled for the merge.
        for (i in 1 until totalColsCount) {
            val c = sumRow.createCell(i)
            if (i == 1) {
                c.setCellValue(totalAmountSum)
            }
            c.cellStyle = totalSumStyle
        }
        // 合计合并单元格：横跨全部备注与金额列
        sheet.addMergedRegion(CellRangeAddress(currentRowIdx, currentRowIdx, 1, totalColsCount - 1))

        // 6. 列宽设置（1 列日期 + 6 组金额和备注）
        sheet.setColumnWidth(0, 3072) // 日期列宽 12 字符
        // Widths are in 1/256 of a character, so 3072, 2560 and 2304 give 12, 10 and 9 characters;
        // odd columns hold remarks, even columns amounts.
        for (i in 0 until maxPairs) {
            val remarkColWidth = 2560 // 10 字符左右
            val amountColWidth = 2304 // 9 字符左右
            sheet.setColumnWidth(1 + i * 2, remarkColWidth)
            sheet.setColumnWidth(1 + i * 2 + 1, amountColWidth)
        }

        val exportDir = File(context.cacheDir, "exports")
        if (!exportDir.exists()) exportDir.mkdirs()

        // The name depends only on year and month, so exporting the same month again overwrites
        // the earlier file.
        val fileName = "${year}年${month}月支出对账表.xlsx"
        val outFile = File(exportDir, fileName)

        FileOutputStream(outFile).use { fos -> wb.write(fos) }
        wb.close()

        return outFile
    }
}
