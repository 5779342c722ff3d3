/*
 * Stores expenses in one SQLite table and mirrors the whole table to a JSON file after every
 * change. Each write method (insert, delete, update, importFromJson) ends by calling
 * autoSaveLocalBackup. That method re-reads every row through getAll, serializes them with
 * exportToJson and overwrites the backup file. checkAndRestoreFromLocalBackup reads the file back
 * through importFromJson, but only while the table is empty, so it must run before any rows are
 * written. Reads return rows sorted by the three date columns, with id breaking ties.
 */
package com.easy.bookkeeper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * context is kept only to locate the backup directory; the database itself is opened lazily
 * through writableDatabase and readableDatabase.
 */
class ExpenseDbHelper(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "expenses.db"
        const val DATABASE_VERSION = 1
        const val TABLE_NAME = "expenses"
        
        const val COL_ID = "id"
        const val COL_YEAR = "year"
        const val COL_MONTH = "month"
        const val COL_DAY = "day"
        const val COL_TITLE = "title"
        const val COL_AMOUNT = "amount"
    }

    /**
     * Runs only when the database file does not exist yet. The date is kept as three integer
     * columns, so sorting and month filtering work on them directly, and AUTOINCREMENT keeps ids
     * of deleted rows from being reused.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE $TABLE_NAME (
                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_YEAR INTEGER,
                $COL_MONTH INTEGER,
                $COL_DAY INTEGER,
                $COL_TITLE TEXT,
                $COL_AMOUNT REAL
            )
        """.trimIndent()
        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 暂无升级逻辑
    }

    /**
     * item.id is never written; SQLite assigns the id and insert returns it, or -1 if the row was
     * not inserted. The backup is rewritten in either case.
     */
    fun insert(item: ExpenseItem): Long {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_YEAR, item.year)
            put(COL_MONTH, item.month)
            put(COL_DAY, item.day)
            put(COL_TITLE, item.title)
            put(COL_AMOUNT, item.amount)
        }
        val id = db.insert(TABLE_NAME, null, values)
        autoSaveLocalBackup()
        return id
    }

    /**
     * Returns the number of removed rows, 0 when no row has this id; the backup is rewritten
     * regardless.
     */
    fun delete(id: Long): Int {
        val db = writableDatabase
        val count = db.delete(TABLE_NAME, "$COL_ID = ?", arrayOf(id.toString()))
        autoSaveLocalBackup()
        return count
    }

    /**
     * All five data columns are overwritten. The result is 0 or 1 because id is the primary key.
     */
    fun update(id: Long, year: Int, month: Int, day: Int, title: String, amount: Double): Int {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_YEAR, year)
            put(COL_MONTH, month)
            put(COL_DAY, day)
            put(COL_TITLE, title)
            put(COL_AMOUNT, amount)
        }
        val count = db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id.toString()))
        autoSaveLocalBackup()
        return count
    }

    /**
     * A later month comes first, but inside one month day 5 precedes day 20. Rows on the same day
     * keep insertion order through id.
     */
    fun getAll(): List<ExpenseItem> {
        val list = mutableListOf<ExpenseItem>()
        val db = readableDatabase
        db.query(
            TABLE_NAME, null, null, null, null, null,
            "$COL_YEAR DESC, $COL_MONTH DESC, $COL_DAY ASC, $COL_ID ASC"
        ).use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(COL_ID)
            // Indices are resolved once before the loop; getColumnIndexOrThrow throws on a missing
            // column instead of returning -1.
            val yIdx = cursor.getColumnIndexOrThrow(COL_YEAR)
            val mIdx = cursor.getColumnIndexOrThrow(COL_MONTH)
            val dIdx = cursor.getColumnIndexOrThrow(COL_DAY)
            val tIdx = cursor.getColumnIndexOrThrow(COL_TITLE)
            val aIdx = cursor.getColumnIndexOrThrow(COL_AMOUNT)
            while (cursor.moveToNext()) {
                val item = ExpenseItem(
                    id = cursor.getLong(idIdx),
                    year = cursor.getInt(yIdx),
                    month = cursor.getInt(mIdx),
                    day = cursor.getInt(dIdx),
                    title = cursor.getString(tIdx),
                    amount = cursor.getDouble(aIdx)
                )
                list.add(item)
            }
        }
        return list
    }

    /**
     * Both filters are bound as string arguments. month is matched exactly as stored, with no
     * conversion here. No match yields an empty list.
     */
    fun getByMonth(year: Int, month: Int): List<ExpenseItem> {
        val list = mutableListOf<ExpenseItem>()
        val db = readableDatabase
        val selection = "$COL_YEAR = ? AND $COL_MONTH = ?"
        val selectionArgs = arrayOf(year.toString(), month.toString())
        db.query(
            TABLE_NAME, null, selection, selectionArgs, null, null,
            "$COL_DAY ASC, $COL_ID ASC"
        ).use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(COL_ID)
            val yIdx = cursor.getColumnIndexOrThrow(COL_YEAR)
            val mIdx = cursor.getColumnIndexOrThrow(COL_MONTH)
            val dIdx = cursor.getColumnIndexOrThrow(COL_DAY)
            val tIdx = cursor.getColumnIndexOrThrow(COL_TITLE)
            val aIdx = cursor.getColumnIndexOrThrow(COL_AMOUNT)
            while (cursor.moveToNext()) {
                val item = ExpenseItem(
                    id = cursor.getLong(idIdx),
                    year = cursor.getInt(yIdx),
                    month = cursor.getInt(mIdx),
                    day = cursor.getInt(dIdx),
                    title = cursor.getString(tIdx),
                    amount = cursor.getDouble(aIdx)
                )
                list.add(item)
            }
        }
        return list
    }

    /**
     * ids are left out, so an export carries only the five data fields, in getAll order; an empty
     * table gives "[]".
     */
    fun exportToJson(): String {
        val items = getAll()
        val array = JSONArray()
        for (item in items) {
            val obj = JSONObject().apply {
                put("year", item.year)
                put("month", item.month)
                put("day", item.day)
                put("title", item.title)
                put("amount", item.amount)
            }
            array.put(obj)
        }
        return array.toString()
    }

    /**
     * Returns how many rows were inserted. A record whose five fields all match an existing row is
     * skipped, so importing the same export twice adds nothing the second time.
     */
    fun importFromJson(jsonStr: String): Int {
        var insertedCount = 0
        try {
            val array = JSONArray(jsonStr)
            val currentItems = getAll()
            // For year 1, month 2, day 3, title "Tea" and amount 4.5, the key is "1-2-3-Tea-4.5";
            // incoming objects build the same form at the recordKey step.
            val existingSet = currentItems.map { "${it.year}-${it.month}-${it.day}-${it.title}-${it.amount}" }.toSet()

            val db = writableDatabase
            // All inserts commit together. If any object lacks a field, the get call throws and
            // setTransactionSuccessful is skipped. endTransaction then rolls back the whole batch
            // and the backup is not rewritten.
            db.beginTransaction()
            try {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val year = obj.getInt("year")
                    val month = obj.getInt("month")
                    val day = obj.getInt("day")
                    val title = obj.getString("title")
                    val amount = obj.getDouble("amount")
                    
                    val recordKey = "$year-$month-$day-$title-$amount"
                    if (!existingSet.contains(recordKey)) {
                        val values = ContentValues().apply {
                            put(COL_YEAR, year)
                            put(COL_MONTH, month)
                            put(COL_DAY, day)
                            put(COL_TITLE, title)
                            put(COL_AMOUNT, amount)
                        }
                        db.insert(TABLE_NAME, null, values)
                        insertedCount++
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                // finally guarantees the transaction is closed even when an object fails to parse.
                db.endTransaction()
            }
            // The backup is written once for the whole batch rather than once per row.
            autoSaveLocalBackup()
        } catch (e: Exception) {
            // Malformed JSON ends here too; the caller never sees an exception and, as nothing was
            // kept, gets 0.
            e.printStackTrace()
            insertedCount = 0
        }
        return insertedCount
    }

    /**
     * The app-specific external directory is used when available; otherwise getExternalFilesDir
     * returns null and internal filesDir is used. The file is replaced whole on each call,
     * re-querying every row. Failures are printed and swallowed, so a failed backup never undoes
     * or fails the database write that triggered it.
     */
    private fun autoSaveLocalBackup() {
        try {
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            val backupFile = File(dir, "easybook_local_backup.json")
            val jsonStr = exportToJson()
            backupFile.writeText(jsonStr, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores only into an empty table, so existing data is never merged with the backup. The
     * restore's own importFromJson then rewrites the same file with the restored rows. A blank
     * file is ignored.
     */
    fun checkAndRestoreFromLocalBackup() {
        try {
            val currentCount = getAll().size
            if (currentCount == 0) {
                val dir = context.getExternalFilesDir(null) ?: context.filesDir
                val backupFile = File(dir, "easybook_local_backup.json")
                if (backupFile.exists()) {
                    val jsonStr = backupFile.readText(Charsets.UTF_8)
                    if (jsonStr.isNotBlank()) {
                        importFromJson(jsonStr)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
