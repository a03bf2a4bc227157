/*
 * Launches SplashActivity under Robolectric against a fresh stub server and checks its start
 * sequence. The version request comes first, its answer names the hosts to use, the ad switch is
 * asked on the chosen host, the ad shows, and MainActivity opens. The other tests change the
 * server's answers to cover the fallbacks: a failing version request, an open update, a host that
 * fails, and a denied permission. Recorded paths are read through paths(), under the server's
 * request lock.
 */
package com.evdanex.qiyou

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.evdanex.qiyou.config.API
import com.evdanex.qiyou.stub.Host
import com.evdanex.qiyou.stub.StubServer
import com.evdanex.qiyou.ui.main.MainActivity
import com.evdanex.qiyou.util.UserMgr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** SplashActivity's start flow against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Host.serve()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Copies the request paths in order under the list's lock; the argument lets a test read a
     * second server.
     */
    private fun paths(s: StubServer = server) = synchronized(s.requests) { s.requests.map { it.first } }

    @Test
    fun startAsksVersionThenUsesTheHostItNamesThenAdsThenMain() {
        // A second server stands in as the API host, and the version answer names it without its
        // trailing slash.
        val apiHost = StubServer().start()
        server.hosts = listOf(apiHost.url.removeSuffix("/"))
        val splash = Host.launch()
        val main = Host.follow(splash, MainActivity::class.java)
        // The very first request is the version check, and it must point at this server.
        assertEquals(API.CHECK_VERSION_URL, server.url + paths().first())
        // The stored host has the trailing slash again, so it equals apiHost.url.
        assertEquals(apiHost.url, UserMgr.getHost())
        // The ad switch goes to the named host and never to the version server.
        assertTrue("Api/Home/showSwitch" in paths(apiHost))
        assertFalse("Api/Home/showSwitch" in paths())
        val log = splash.findViewById<TextView>(R.id.tv_content).text.toString()
        // The splash log must show both the ad init line and the jump-to-home line.
        assertTrue(log.contains("广告初始化成功") && log.contains("广告显示完成跳转到首页"))
        assertTrue(splash.isFinishing && !main.isFinishing)
        apiHost.stop()
    }

    @Test
    fun failedVersionRequestFallsBackToTheBackupPage() {
        // With the version request failing, the flow asks for backup.html on the same server,
        // keeps that server as host and still reaches MainActivity.
        server.failing += "Api/Home/version"
        Host.follow(Host.launch(), MainActivity::class.java)
        assertTrue("backup.html" in paths())
        assertEquals(server.url, UserMgr.getHost())
    }

    @Test
    fun openUpdateShowsTheDialogWhoseCommitOpensTheLink() {
        // bb set to open makes the version answer ask for an update, which shows a dialog instead
        // of moving on.
        server.version.addProperty("bb", "open")
        val splash = Host.launch()
        Host.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Literal backslash-n pairs in newcontent appear as line breaks in the dialog.
        assertEquals(server.version["newcontent"].asString.replace("\\n", "\n"), dialog.findViewById<TextView>(R.id.up_desc).text.toString())
        dialog.findViewById<TextView>(R.id.btn_commit).performClick()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.version["download"].asString, intent.dataString)
        // Gives the app one more short pass, then checks that nothing else was started and that
        // the ad switch was never asked.
        Host.waitUntil(1) { true }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse("Api/Home/showSwitch" in paths())
    }

    @Test
    fun adSwitchFailingOnTheFirstHostMovesToTheNext() {
        // The first host adds a down prefix on the same server; after its ad switch fails the
        // second host is tried, and that one is kept with its slash.
        server.hosts = listOf(server.url + "down", server.url.removeSuffix("/"))
        Host.follow(Host.launch(), MainActivity::class.java)
        assertTrue("down/Api/Home/showSwitch" in paths() && "Api/Home/showSwitch" in paths())
        assertEquals(server.url, UserMgr.getHost())
    }

    @Test
    fun deniedPermissionToastsAndFinishes() {
        // Launched without the permissions granted, so the splash asks for them, and the test
        // answers with every permission denied.
        val splash = Host.launch(grant = false)
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        Host.waitUntil { splash.isFinishing }
        assertEquals("请授予权限", ShadowToast.getTextOfLatestToast())
        // Nothing is asked of the server once permission is denied.
        assertTrue(paths().isEmpty())
    }
}
