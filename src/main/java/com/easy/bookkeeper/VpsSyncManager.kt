package com.easy.bookkeeper

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

// Talks to the user's VPS (stubs/VpsServer.java stands in for it locally).
object VpsSyncManager {
    var baseUrl = "http://127.0.0.1:8765"

    private fun connect(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000
            readTimeout = 5000
        }

    // Returns the status code and, for 200, the body; throws when the server can't be reached.
    private fun request(path: String, body: String? = null): Pair<Int, String> {
        val conn = connect(baseUrl + path)
        try {
            if (body != null) {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = conn.responseCode
            return code to if (code == 200) conn.inputStream.bufferedReader().use { it.readText() } else ""
        } finally {
            conn.disconnect()
        }
    }

    private fun getJson(path: String): JSONObject? =
        request(path).let { (code, text) -> if (code == 200) JSONObject(text) else null }

    suspend fun getVpsInfo(): VpsStatus? = withContext(Dispatchers.IO) {
        try {
            getJson("/status")?.run {
                VpsStatus(getString("status"), getString("ip"), getString("uptime"), getString("memory"), getString("disk"))
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun uploadCloudBackup(json: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            val code = request("/backup", json).first
            if (code == 200) true to "☁️ 账本已成功同步至云端" else false to "云端同步失败 (HTTP $code)"
        } catch (e: Exception) {
            false to "无法连接云端服务器，请检查网络"
        }
    }

    suspend fun downloadCloudBackup(): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            val (code, text) = request("/backup")
            when (code) {
                200 -> true to text
                404 -> false to "云端暂无备份，请先同步线上备份"
                else -> false to "拉取云端备份失败 (HTTP $code)"
            }
        } catch (e: Exception) {
            false to "无法连接云端服务器，请检查网络"
        }
    }

    suspend fun checkUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        try {
            getJson("/update")?.run {
                UpdateInfo(getInt("versionCode"), getString("versionName"), getString("title"), getString("changeLog"), getString("apkUrl"))
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun downloadAndInstallApk(context: Context, apkUrl: String, onProgress: (Int) -> Unit): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val file = File(File(context.cacheDir, "updates").apply { mkdirs() }, "update.apk")
                val conn = connect(apkUrl)
                try {
                    if (conn.responseCode != 200) return@withContext false
                    val total = conn.contentLength.toLong()
                    var done = 0L
                    var reported = 0
                    withContext(Dispatchers.Main) { onProgress(0) }
                    conn.inputStream.use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Only changes are reported; 100 is left for after the download.
                                val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                                if (percent != reported) {
                                    reported = percent
                                    withContext(Dispatchers.Main) { onProgress(percent) }
                                }
                            }
                        }
                    }
                } finally {
                    conn.disconnect()
                }
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                withContext(Dispatchers.Main) {
                    onProgress(100)
                    context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                }
                true
            } catch (e: Exception) {
                false
            }
        }
}
