/*
 * Drives the real screens under Robolectric against a StubServer that is started before each test
 * and stopped after it. What the views show is compared with stub-data.json, read through small
 * JSON lookup helpers. Other helpers launch MainActivity, find pages by fragment class, follow the
 * activity a click starts, fill in and submit the two-field post form, and pull to refresh or load
 * more and then wait until the layout is idle. Each test checks paging, which taps open which
 * screens, and the exact parameters the server recorded.
 */
package com.evdanex.qiyou

import android.app.Activity
import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdanex.qiyou.entity.*
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.stub.*
import com.evdanex.qiyou.ui.capture.*
import com.evdanex.qiyou.ui.collect.*
import com.evdanex.qiyou.ui.commnet.*
import com.evdanex.qiyou.ui.details.*
import com.evdanex.qiyou.ui.details.comment.*
import com.evdanex.qiyou.ui.main.*
import com.evdanex.qiyou.ui.message.*
import com.evdanex.qiyou.ui.upload.*
import com.evdanex.qiyou.util.*
import com.google.gson.*
import com.lh.funbox.PermissionUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

/** Lists, details and posting screens, checked against the stub server's data. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private lateinit var server: StubServer
    /**
     * Expected names, ids and counts are read from this resource instead of being written into the
     * tests.
     */
    private val data = Gson().fromJson(javaClass.getResourceAsStream("/stub-data.json")!!.reader(), JsonObject::class.java)

    @Before
    fun setUp() { server = Host.serve() }

    @After
    fun tearDown() = server.stop()

    private fun list(k: String) = data.getAsJsonArray(k).map { it.asJsonObject }
    private fun JsonObject.s(k: String): String = get(k).asString
    /**
     * app and user look up a name by id; first() fails the test when the id is absent from the
     * data.
     */
    private fun app(id: String) = list("apps").first { it.s("id") == id }.s("name")
    private fun user(uid: String) = list("users").first { it.s("uid") == uid }.s("name")
    /**
     * A comment details screen is expected to show exactly these four texts, in this order: the
     * heading, the author's name, the comment text and the game's name.
     */
    private fun comment(c: JsonObject) = listOf("评论详情", user(c.s("uid")), c.s("content"), app(c.s("app_id")))
    /**
     * The request list is read while holding its lock. Each entry pairs a path with its parameter
     * map.
     */
    private fun paths(p: String) = synchronized(server.requests) { server.requests.filter { it.first == p } }
    /**
     * Storing a user whose uid is "1" is enough for UserMgr to report a login.
     */
    private fun login() = UserMgr.setUser(User().apply { uid = "1" })
    /**
     * Launches the app and returns the MainActivity started from the first screen.
     */
    private fun main() = Host.follow(Host.launch(), MainActivity::class.java)
    /**
     * Finds a page among all the fragments the pager has added; every page is present because
     * MainActivity keeps them all alive.
     */
    private inline fun <reified T : Fragment> MainActivity.page() = supportFragmentManager.fragments.first { it is T }.requireView()
    private inline fun <reified T : Activity> Activity.follow() = Host.follow(this, T::class.java)
    private val Activity.v: View get() = window.decorView
    private val Activity.shown get() = Host.texts(v)
    /**
     * Only rows that have been laid out have a view holder; for any other row the !! fails the
     * test.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Reads names from the adapter's data instead of the views, so rows off the screen are
     * included.
     */
    private fun RecyclerView.names() = (adapter as BaseQuickAdapter<BaseApp, *>).data.map { it.name }
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Fills the title field and then the content field with as many strings as are given. With one
     * string the content is left empty on a fresh screen, which is how the missing-content case is
     * built.
     */
    private fun post(a: Activity, vararg s: String) {
        listOf(R.id.et_title, R.id.et_content).zip(s).forEach { (id, t) -> a.findViewById<EditText>(id).setText(t) }
        a.v.click(R.id.btn_commit)
    }
    /**
     * Asserts that the GameDetailsActivity started from this screen carries the given id as its
     * "id" extra.
     */
    private fun opensGame(from: Activity, id: String) = assertEquals(id, from.follow<GameDetailsActivity>().intent.getStringExtra("id"))
    /**
     * Starts a load more or a refresh, then waits until the refresh layout is back to
     * RefreshState.None, so the request has finished before the test goes on.
     */
    private fun View.pull(more: Boolean) = findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
        if (more) autoLoadMore() else autoRefresh()
        Host.waitUntil { state == RefreshState.None }
    }
    /**
     * Waits for a first page of 20 rows, loads one more page, and expects the whole list from the
     * data. This holds only when that list fits in two pages.
     */
    private fun paged(page: View, key: String) = page.findViewById<RecyclerView>(R.id.recycler).apply {
        Host.waitUntil { adapter!!.itemCount == 20 }
        page.pull(true)
        assertEquals(list(key).size, adapter!!.itemCount)
    }

    @Test
    fun systemNoticesPageAndType11OpensDetails() {
        val main = main()
        val r = paged(main.page<SystemMessageFragment>(), "system_messages")
        val msgs = list("system_messages")
        // A message of any type other than 11 must hide the details marker and start nothing when
        // tapped.
        val other = r.row(msgs.indexOfFirst { it.s("type") != "11" })
        val m = msgs.first { it.s("type") == "11" }
        assertFalse(other.findViewById<View>(R.id.tv_details).isShown)
        other.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // A type 11 row shows the details marker, and tapping it opens SystemMessageActivity.
        assertTrue(r.row(msgs.indexOf(m)).apply { performClick() }.findViewById<View>(R.id.tv_details).isShown)
        // The expected content is the HTML with its tags stripped, because the screen renders it
        // as HTML; each shown text is trimmed before the comparison.
        assertEquals(listOf("消息详情", m.s("title"), m.s("content").replace(Regex("<[^>]+>"), "")),
            main.follow<SystemMessageActivity>().shown.map { it.trim() })
    }

    @Test
    fun userMessagesAndHomeCommentsOpenCommentDetails() {
        val main = main()
        val r = paged(main.page<UserMessageFragment>(), "user_messages")
        val msgs = list("user_messages")
        // Type 5 opens the game comment details and type 6 the message comment details; both must
        // show the comment named by master_comment_id.
        for ((type, cls) in listOf("5" to GameCommentDetailsActivity::class.java, "6" to MessageCommentDetailsActivity::class.java)) {
            val m = msgs.first { it.s("type") == type }
            r.row(msgs.indexOf(m)).performClick()
            val d = Host.follow(main, cls)
            // Waits until more than two texts are shown, which means the comment has loaded.
            Host.waitUntil { d.shown.size > 2 }
            assertEquals(comment(list("comments").first { it.s("id") == m.s("master_comment_id") }), d.shown)
        }
        // A message of any other type opens nothing.
        r.row(msgs.indexOfFirst { it.s("type") !in listOf("5", "6") }).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        // Tapping row 0's head image or row 1's name must pop up the name of that row's fuid user.
        for ((i, id) in listOf(0 to R.id.iv_head, 1 to R.id.tv_name)) {
            r.row(i).click(id)
            assertEquals(user(msgs[i].s("fuid")), shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.text(R.id.tv_name))
        }
        val home = main.page<HomeRecommendFragment>().findViewById<RecyclerView>(R.id.recycler_comment)
        // The home comment list is ready once row 0 is bound with view type 0.
        Host.waitUntil { home.findViewHolderForAdapterPosition(0)?.itemViewType == 0 }
        home.row(0).performClick()
        // Row 0 of the home comment list must open the first comment in the data whose essence
        // flag is true.
        assertEquals(comment(list("comments").first { it["essence"].asBoolean }), main.follow<GameCommentDetailsActivity>().shown)
    }

    @Test
    fun capturesAskLoginThenOpenDetailsGameAndRelease() {
        val main = main()
        val page = main.page<CaptureListFragment>()
        val r = paged(page, "captures")
        // Without a login, tapping a capture sends onLoginInvalidity on the Flutter channel and
        // starts no screen.
        r.row(0).performClick()
        assertEquals(listOf("onLoginInvalidity"), PermissionUtils.methodChannel!!.messenger.invoked.map { it.second.method })
        assertNull(shadowOf(main).nextStartedActivity)
        login()
        // Refreshing after the login shows the upload button, which the test waits for.
        page.pull(false)
        Host.waitUntil { page.findViewById<View>(R.id.iv_upload).isShown }
        val c = list("captures")[0]
        r.row(0).performClick()
        assertEquals(listOf("攻略详情", c.s("title"), c.s("content"), app(c.s("app_id"))), main.follow<CaptureDetailsActivity>().shown)
        // The game block inside a capture row opens that capture's game.
        r.row(0).click(R.id.layout_app)
        opensGame(main, c.s("app_id"))
        page.click(R.id.iv_upload)
        val rel = main.follow<ReleaseCaptureActivity>()
        // A post with only a title is refused with a toast. The single() check at the end confirms
        // that no request was sent for it.
        post(rel, "开荒心得")
        assertEquals("请填写标题和内容", ShadowToast.getTextOfLatestToast())
        post(rel, "开荒心得", "先升级主力")
        // After the complete post the screen finishes, and exactly one release request was
        // recorded, carrying the uid, title and content.
        Host.waitUntil { rel.isFinishing }
        assertEquals(mapOf("uid" to "1", "title" to "开荒心得", "content" to "先升级主力"), paths("Api/Capture/release").single().second)
    }

    @Test // a failed load-more finishes its spinner and leaves pull-to-refresh on, which reloads page 1
    fun failedCaptureLoadMoreLeavesRefreshOn() {
        val page = main().page<CaptureListFragment>()
        val r = page.findViewById<RecyclerView>(R.id.recycler)
        Host.waitUntil { r.adapter!!.itemCount == 20 }
        // Only the load-more request fails. Clearing the set right after lets the following
        // refresh succeed.
        server.failing += "Api/Capture/list"
        page.pull(true)
        server.failing.clear()
        page.pull(false)
        assertEquals("1", paths("Api/Capture/list").last().second["page"])
        // A count of exactly 20 shows that the refresh replaced the rows instead of appending to
        // them.
        assertEquals(20, r.adapter!!.itemCount)
    }

    @Test
    fun collectListShowsReloadsAndOpensGames() {
        // The login comes first because the list is filtered by the logged-in uid "1".
        login()
        val a = Robolectric.buildActivity(CollectListActivity::class.java).setup().get()
        // Only collects belonging to uid 1 are expected, shown in the order of the data.
        val ids = list("collects").filter { it.s("uid") == "1" }.map { it.s("app_id") }
        val r = a.findViewById<RecyclerView>(R.id.recycler)
        Host.waitUntil { r.adapter!!.itemCount == ids.size }
        assertEquals(ids.map(::app), (r.adapter as CollectListAdapter).data.map { it.name })
        a.v.pull(false)
        // The refresh must send a second collect request.
        assertEquals(2, paths("Api/User/collect").size)
        // Row 1 opens the game of the second collected app id.
        r.row(1).performClick()
        opensGame(a, ids[1])
    }

    @Test
    fun gameDetailsFoldDescriptionAndRecommendByName() {
        // Picks a game whose description is longer than 200 characters, so the text starts folded.
        val g = list("apps").first { it.s("desc").length > 200 }
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        JumpUtils.jumpToGameDetailsPage(from, g.s("id"))
        val d = from.follow<GameDetailsActivity>()
        // The like list should hold every game whose name contains the first two characters of
        // this game's name, this game included.
        val rec = list("apps").filter { it.s("name").contains(g.s("name").take(2)) }
        Host.waitUntil { d.findViewById<RecyclerView>(R.id.recycler_like)?.childCount == rec.size }
        val (des, open, close) = listOf(R.id.tv_des, R.id.layout_open, R.id.tv_close).map { d.findViewById<View>(it) }
        // The fold state as a triple: the description's maxLines, whether the open control is
        // shown, and whether the close control is shown.
        val fold = { listOf((des as TextView).maxLines, open.isShown, close.isShown) }
        assertEquals("版本：" + g.s("version"), d.v.text(R.id.tv_version))
        // createtime is in unix seconds and is multiplied by 1000 before being formatted as
        // yyyy-MM-dd.
        assertEquals("日期：" + SimpleDateFormat("yyyy-MM-dd").format(g.s("createtime").toLong() * 1000), d.v.text(R.id.tv_date))
        // Folded shows 4 lines and the open control. Opening removes the line limit and swaps the
        // controls, and closing restores the folded state.
        assertEquals(listOf(4, true, false), fold())
        open.performClick()
        assertEquals(listOf(Int.MAX_VALUE, false, true), fold())
        close.performClick()
        assertEquals(listOf(4, true, false), fold())
        val like = d.findViewById<RecyclerView>(R.id.recycler_like)
        assertEquals(rec.map { it.s("name") }, like.names())
        like.row(1).performClick()
        opensGame(d, rec[1].s("id"))
    }

    @Test
    fun uploadedAppsOverflowIntoMoreListAndTopicsShowTheirGames() {
        login()
        val main = main()
        // The upload button on the apps page opens UploadAppActivity.
        main.page<HomeTapFragment>().click(R.id.iv_upload)
        val up = main.follow<UploadAppActivity>()
        val g = list("apps")[0]
        val key = g.s("name").take(2)
        // Expected names are the matching games from the data, followed by the four uploaded names
        // key0 to key3 in upload order.
        val names = list("apps").map { it.s("name") }.filter { it.contains(key) } + (0..3).map { key + it }
        val url = "http://127.0.0.1/a.apk"
        post(up, key + 0, url)
        Host.waitUntil { up.isFinishing }
        assertEquals(mapOf("uid" to "1", "name" to key + 0, "download" to url), paths("Api/App/upload").single().second)
        (1..3).forEach { apiService.uploadApp(hashMapOf("name" to key + it, "download" to url)).blockingFirst() }
        JumpUtils.jumpToGameDetailsPage(main, g.s("id"))
        val d = main.follow<GameDetailsActivity>()
        // The more-recommend link appears once the matches outnumber the rows the like list shows.
        Host.waitUntil { d.findViewById<View>(R.id.tv_more_recommend)?.isShown == true }
        // The like list shows only the first eight matches.
        assertEquals(names.take(8), d.findViewById<RecyclerView>(R.id.recycler_like).names())
        d.v.click(R.id.tv_more_recommend)
        val t = d.follow<TopicDetailsActivity>()
        val r = t.findViewById<RecyclerView>(R.id.recycler)
        // The more page lists every match, not only the first eight, under its title.
        assertEquals(listOf("更多推荐") + names, listOf(t.v.text(R.id.tv_page_title)) + r.names())
        Host.waitUntil { r.childCount > 0 }
        // Its first row is the original game, so tapping it opens that game.
        r.row(0).performClick()
        opensGame(t, g.s("id"))
        // A topic from the big picture feed opens the same topic screen, titled by the topic and
        // listing the games of its app_ids in order.
        val topic = list("big_pictures").first { it.has("topic") }.getAsJsonObject("topic")
        TopicDetailsActivity.start(main, apiService.getBigPicture(hashMapOf()).blockingFirst().data!!.first { it.topic != null }.topic)
        val sp = main.follow<TopicDetailsActivity>()
        assertEquals(listOf(topic.s("title")) + topic.getAsJsonArray("app_ids").map { app(it.asString) },
            listOf(sp.v.text(R.id.tv_page_title)) + sp.findViewById<RecyclerView>(R.id.recycler).names())
    }
}
