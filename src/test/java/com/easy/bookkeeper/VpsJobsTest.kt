/*
 * Runs the server jobs against a server process started once for the whole class, on a free
 * loopback port and a temporary data folder. Before each test the folder is emptied and
 * VpsSyncManager.baseUrl is pointed at that port. Tests shape the server's replies by writing
 * backup.json, update.json and app.apk into the folder. Results are waited for, not asserted at
 * once, because the screen reports them later through toasts and texts.
 */
package com.easy.bookkeeper

import android.content.Intent
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.onNodeWithText
import org.json.JSONArray
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Jobs 13 to 18 against the VPS stand-in, started as the README starts it, on a temporary folder. */
class VpsJobsTest : ScreenTestBase() {
    companion object {
        @ClassRule
        @JvmField
        val data = TemporaryFolder()
        private lateinit var server: Process
        private var port = 0

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            // Binding port 0 gives a free port number, and the socket is closed again so the
            // server can take it.
            port = ServerSocket(0).use { it.localPort }
            val java = File(System.getProperty("java.home"), "bin/java").path
            // Runs the Java file in source mode, relative to the working folder, with the port and
            // the data folder as arguments. `inheritIO` sends the server's output to the test log.
            server = ProcessBuilder(java, "stubs/VpsServer.java", "$port", data.root.path).inheritIO().start()
            val deadline = System.currentTimeMillis() + 60_000
            // Tries a TCP connect every 100 ms until one succeeds, and fails the class after 60
            // seconds.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "the VPS stand-in did not start" }
                Thread.sleep(100)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() {
            server.destroy()
        }
    }

    /**
     * Four header bytes followed by 50,000 filler bytes that repeat 0 to 255 as `toByte` wraps, so
     * the downloaded file can be compared byte for byte.
     */
    private val apk = byteArrayOf(80, 75, 3, 4) + ByteArray(50_000) { it.toByte() }

    @Before
    fun pointAtStandIn() {
        // Removes the files of the previous test, so every test starts with no backup, manifest or
        // APK.
        data.root.listFiles()!!.forEach { it.delete() }
        VpsSyncManager.baseUrl = "http://127.0.0.1:$port"
    }

    /**
     * Version code 4 counts as not newer than the installed app (v1.3.0), and 5 as newer.
     */
    private fun offerUpdate(versionCode: Int) {
        File(data.root, "update.json").writeText(
            """{"versionCode":$versionCode,"versionName":"1.4.0","title":"新版来了","changeLog":"更快","apkFile":"app.apk"}"""
        )
        File(data.root, "app.apk").writeBytes(apk)
    }

    private fun openServerDialog() = clickIcon("云端同步")
    /**
     * Both helpers poll for up to 10 seconds.
     */
    private fun awaitToast(text: String) = rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }
    private fun awaitText(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasTextExactly(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun serverDialogShowsStatus() {
        launch()
        openServerDialog()
        // The address comes from the server's status reply.
        awaitText("服务器 IP: 127.0.0.1")
        rule.onNodeWithText("磁盘空间:", substring = true).assertExists()
    }

    @Test
    fun uploadStoresEntriesOnTheServer() {
        launch(item(day, "午饭", 15.0), item(otherDay, "打车", 20.0))
        openServerDialog()
        click("📤 同步线上备份")
        awaitToast("☁️ 账本已成功同步至云端")
        val stored = JSONArray(File(data.root, "backup.json").readText())
        // Compared as a set, since the stored order is not checked.
        assertEquals(setOf("午饭", "打车"), (0 until stored.length()).map { stored.getJSONObject(it).getString("title") }.toSet())
    }

    @Test
    fun restoreBringsEntriesBackOnce() {
        File(data.root, "backup.json").writeText(
            """[{"year":$year,"month":$month,"day":$day,"title":"午饭","amount":15},""" +
                """{"year":$year,"month":$month,"day":$otherDay,"title":"打车","amount":20}]"""
        )
        launch()
        openServerDialog()
        click("💾 拉取线上恢复 (重装后)")
        awaitToast("✨ 成功从云端恢复 2 条账目！")
        click("💾 拉取线上恢复 (重装后)")
        // The second restore adds nothing, because both entries already exist.
        awaitToast("✨ 成功从云端恢复 0 条账目！")
        click("关闭")
        assertShown("午饭", "打车")
        assertEquals(2, titles().size)
    }

    @Test
    fun updateCheckOpensDialogOnlyForNewerVersion() {
        offerUpdate(4)
        launch()
        openServerDialog()
        click("检测并热更新")
        awaitToast("当前已是最新版本 v1.3.0")
        offerUpdate(5)
        click("检测并热更新")
        awaitText("新版本：1.4.0")
        assertShown("新版来了", "更快")
    }

    @Test
    fun updateDownloadsAndHandsApkToInstaller() {
        offerUpdate(5)
        launch()
        openServerDialog()
        click("检测并热更新")
        awaitText("立即更新")
        click("立即更新")
        // The download finishes off the test thread, so the test waits until an activity start has
        // been recorded.
        rule.waitUntil(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A FileProvider URI for `updates/update.apk` in the cache folder, with read permission
        // granted to the installer.
        assertEquals("content://com.easy.bookkeeper.fileprovider/updates/update.apk", install.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertArrayEquals(apk, File(context.cacheDir, "updates/update.apk").readBytes())
    }

    @Test
    fun browserButtonOpensApkUrl() {
        offerUpdate(5)
        launch()
        openServerDialog()
        click("检测并热更新")
        awaitText("浏览器下载")
        click("浏览器下载")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The server builds this URL from the request's Host header and the manifest's `apkFile`.
        assertEquals("http://127.0.0.1:$port/apk/app.apk", view.dataString)
    }

    @Test
    fun missingBackupManifestOrApkShowFailures() {
        launch()
        openServerDialog()
        click("💾 拉取线上恢复 (重装后)")
        awaitToast("云端暂无备份，请先同步线上备份")
        click("检测并热更新")
        awaitToast("当前已是最新版本 v1.3.0")
        offerUpdate(5)
        click("检测并热更新")
        awaitText("立即更新")
        // The APK is deleted after the dialog has opened, so the update is still offered but its
        // download fails.
        File(data.root, "app.apk").delete()
        click("立即更新")
        awaitToast("下载更新失败，请重试")
    }

    @Test
    fun stoppedServerShowsFailures() {
        // A port that was just free and has no server behind it, so every request is refused.
        VpsSyncManager.baseUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        launch(item(day, "午饭", 15.0))
        openServerDialog()
        awaitText("暂未获取到VPS信息，请检查网络连接")
        click("📤 同步线上备份")
        awaitToast("无法连接云端服务器，请检查网络")
        // Clears the upload's toast, since the restore shows the same text and the wait would
        // otherwise pass at once.
        ShadowToast.reset()
        click("💾 拉取线上恢复 (重装后)")
        awaitToast("无法连接云端服务器，请检查网络")
    }
}
