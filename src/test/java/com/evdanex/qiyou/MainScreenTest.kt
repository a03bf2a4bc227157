/*
 * Drives MainActivity's pages under Robolectric against a stub server that is started fresh for
 * each test, and checks that each screen shows the records of stub-data.json in the order the test
 * sorts them into. Each test gets its page through page(), which follows the launch to
 * MainActivity and returns the view of the first fragment of the wanted type. Small helpers then
 * wait for rows, read their text and pop the next started intent. The requests the server saw are
 * read under the lock on its request list, and the last test holds that same lock so that answers
 * are kept back while screens are torn down.
 */
package com.evdanex.qiyou

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evdanex.qiyou.entity.*
import com.evdanex.qiyou.stub.*
import com.evdanex.qiyou.ui.commnet.GameCommentDetailsActivity
import com.evdanex.qiyou.ui.details.*
import com.evdanex.qiyou.ui.main.*
import com.evdanex.qiyou.ui.upload.UploadAppActivity
import com.evdanex.qiyou.util.JumpUtils
import com.evdanex.qiyou.util.UserMgr
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import io.reactivex.plugins.RxJavaPlugins
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** MainActivity's home, list and rank pages against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so failing paths and recorded requests never
     * carry from one test to the next.
     */
    private lateinit var server: StubServer
    /**
     * Set only by page(); color() and next() read it, so a test must call page() before either of
     * them.
     */
    private lateinit var main: MainActivity
    /**
     * Read once per test instance; the assertions expect the screens to show exactly these
     * records, so this file must match what the stub server answers.
     */
    private val data = Gson().fromJson(javaClass.getResource("/stub-data.json")!!.readText(), JsonObject::class.java)
    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    /**
     * Gson's get gives null for a missing key, so a missing field fails here with an exception
     * instead of giving a default.
     */
    private fun JsonObject.s(k: String) = get(k).asString
    /**
     * sortedByDescending is stable, so apps with equal values keep their file order;
     * apps("downloads")[0] is the most downloaded app.
     */
    private fun apps(by: String) = list("apps").sortedByDescending { it[by].asDouble }

    @Before fun setUp() { server = Host.serve() }
    @After fun tearDown() = server.stop()

    /**
     * Each call launches again and follows to MainActivity, storing it in main; first throws if no
     * fragment of type T is attached, and requireView throws if that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> page(): View {
        main = Host.follow(Host.launch(), MainActivity::class.java)
        return main.supportFragmentManager.fragments.first { it is T }.requireView()
    }

    private fun <T : View> View.v(id: Int): T = findViewById(id)
    private fun View.text(id: Int) = v<TextView>(id).text.toString()
    private fun color(id: Int) = main.getColor(id)
    /**
     * Copies the matching entries while holding the list's lock, which is also the lock the server
     * records under, then returns each request's parameters in the order they arrived.
     */
    private fun asked(path: String) = synchronized(server.requests) { server.requests.filter { it.first == path } }.map { it.second }
    /**
     * Pops the next started activity from the shadow, so each call consumes one intent and two
     * clicks need two calls.
     */
    private fun next(): Intent = shadowOf(main).nextStartedActivity
    /**
     * Pairs the target class name with one string extra, so a single assertEquals checks both.
     */
    private fun Intent.of(key: String) = component?.className to getStringExtra(key)
    /**
     * Comments and big pictures name their game by app_id, apps by id; a record with app_id "7"
     * gives the pair (GameDetailsActivity, "7").
     */
    private fun details(o: JsonObject) = GameDetailsActivity::class.java.name to o.s(if (o.has("app_id")) "app_id" else "id")
    /**
     * Scrolls first because a holder exists only for a laid-out row, then waits for it; i is an
     * adapter position.
     */
    private fun RecyclerView.row(i: Int): View = scrollToPosition(i).let {
        Host.waitUntil { findViewHolderForAdapterPosition(i) != null }; findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * Waits for exactly n items, so rows(20) passes only once a page of 20 is in, and for at least
     * one laid-out child.
     */
    private fun View.rows(n: Int) = v<RecyclerView>(R.id.recycler).also { r ->
        Host.waitUntil { r.adapter!!.itemCount == n && r.childCount > 0 } }
    /**
     * Reads the text of the first n rows in order, scrolling to each one; id defaults to the game
     * name.
     */
    private fun View.names(n: Int, id: Int = R.id.tv_game_name) = rows(n).let { r -> (0 until n).map { r.row(it).text(id) } }

    @Test // the header is a server big picture whose cover opens by its type; a pull reloads it and finishes
    fun homeHeaderCoverOpensByTypeAndRefreshReloads() {
        val v = page<HomeRecommendFragment>()
        val title = v.v<TextView>(R.id.tv_game_name)
        val refresh = v.v<SmartRefreshLayout>(R.id.refresh_layout)
        val seen = mutableSetOf<String>()
        // Counts the first load plus each pull, capped at 40 so the loop ends even if a type never
        // appears.
        var loads = 1
        while (true) {
            // Waits for both a new title and a finished refresh, so the checks below see one
            // complete load.
            Host.waitUntil { title.text.isNotEmpty() && refresh.state == RefreshState.None }
            // single fails unless exactly one server picture has the shown title, which ties the
            // header to its record.
            val pic = list("big_pictures").single { it.s("title") == title.text.toString() }
            v.v<View>(R.id.iv_game_cover).performClick()
            val intent = next()
            when (pic.s("type")) {
                "0" -> assertEquals(details(pic), intent.of("id"))
                "1" -> assertEquals(TopicDetailsActivity::class.java.name to pic["topic"].asJsonObject.s("title"), intent.of("title"))
                else -> assertEquals(Intent.ACTION_VIEW to pic.s("url"), intent.action to intent.dataString)
            }
            seen += pic.s("type")
            if (seen.size == 3 || loads == 40) break
            // Cleared so the wait above blocks until the next load sets the title again, instead
            // of passing on the old one.
            title.text = ""
            refresh.autoRefresh()
            loads++
        }
        assertEquals(3, seen.size)
        // Every load, first or pulled, asks for the big picture once and for the list with
        // order_type 0 once; three loads mean three of each.
        assertEquals(loads, asked("Api/Home/bigPicture").size)
        assertEquals(loads, asked("Api/App/list").count { it["order_type"] == "0" })
    }

    @Test // essence comments, indicator and clicks; the page tabs; the scroll-to-top button
    fun homeCommentsTabsAndScrollTop() {
        val v = page<HomeRecommendFragment>()
        // Only the first seven essence comments are expected, in file order, and the indicator has
        // one child per comment.
        val essence = list("comments").filter { it["essence"].asBoolean }.take(7)
        val rv = v.v<RecyclerView>(R.id.recycler_comment)
        Host.waitUntil { rv.adapter!!.itemCount == essence.size }
        assertEquals(essence.size, v.v<ViewGroup>(R.id.indicator).childCount)
        assertEquals(essence.map { it.s("content") }, essence.indices.map { rv.row(it).text(R.id.tv_content) })
        // Row 1 rather than 0 checks that the click reports its own position: the intent carries
        // that comment as a serialized Comment.
        rv.row(1).performClick()
        val intent = next()
        assertEquals(GameCommentDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(essence[1].s("id"), (intent.getSerializableExtra("comment") as Comment).id)
        // A click on the app area inside the row opens the game instead of the comment.
        rv.row(1).v<View>(R.id.layout_app).performClick()
        assertEquals(details(essence[1]), next().of("id"))
        val pager = v.v<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // The two icons switch between the two pages: iv_app selects page 1 and iv_game selects
        // page 0.
        v.v<View>(R.id.iv_app).performClick()
        assertEquals(1, pager.currentItem)
        v.v<View>(R.id.iv_game).performClick()
        assertEquals(0, pager.currentItem)
        val top = v.v<View>(R.id.layout_scroll_top)
        // Collapsing the app bar without animation brings up the scroll-to-top button; a click
        // then hides it again.
        v.v<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
        Host.waitUntil { top.visibility == View.VISIBLE }
        top.performClick()
        assertEquals(View.GONE, top.visibility)
    }

    @Test // load-more appends, a short page ends it; orders asked and highlighted; upload once logged in
    fun appListPagesOrdersAndUpload() {
        val v = page<HomeTapFragment>()
        val refresh = v.v<SmartRefreshLayout>(R.id.refresh_layout)
        // The first page shows 20 rows; autoLoadMore then fetches page two, and rows 20 to 39 must
        // follow the first 20 in download order.
        assertEquals(apps("downloads").take(40).map { it.s("name") }, v.names(20).also { refresh.autoLoadMore() } + v.names(40).drop(20))
        // autoLoadMore returns false while a load is still running, so this keeps trying until a
        // third page is asked for.
        Host.waitUntil { refresh.autoLoadMore() }
        // The third page brings only 5 rows, 45 in all, and row 44 is the last app in download
        // order.
        v.rows(45).row(44).performClick()
        assertEquals(details(apps("downloads")[44]), next().of("id"))
        // After a short page the list reports no more data, so once loading ends a new load-more
        // is refused.
        Host.waitUntil { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        // The upload button stays hidden while no user is logged in.
        assertEquals(View.GONE, v.v<View>(R.id.iv_upload).visibility)
        UserMgr.setUser(User().apply { uid = "1" })
        val tabs = listOf(R.id.tv_last, R.id.tv_download, R.id.tv_score)
        // Tab i asks for order_type i: tv_last for newest (0), tv_download for downloads (1),
        // tv_score for score (2); the first row must then be the top app by that field.
        for ((i, by) in listOf("createtime", "downloads", "score").withIndex()) {
            v.v<View>(tabs[i]).performClick()
            Host.waitUntil { v.rows(20).row(0).text(R.id.tv_game_name) == apps(by)[0].s("name") }
            assertEquals("$i", asked("Api/App/list").last { it["is_user"] == "1" }["order_type"])
            // The selected tab is pink and the other two are color_77, checked for all three after
            // each click.
            assertEquals(tabs.map { color(if (it == tabs[i]) R.color.color_main_pink else R.color.color_77) },
                tabs.map { v.v<TextView>(it).currentTextColor })
        }
        // Now that a user is logged in, the upload button appears once the page updates, and it
        // opens UploadAppActivity.
        Host.waitUntil { v.v<View>(R.id.iv_upload).visibility == View.VISIBLE }
        v.v<View>(R.id.iv_upload).performClick()
        assertEquals(UploadAppActivity::class.java.name, next().component!!.className)
    }

    @Test // the server's categories; a cell opens the list of its games
    fun categoryOpensItsGameList() {
        val cates = list("cates")
        val v = page<CategoryFragment>()
        // The cells show the categories in server order, read through tv_name.
        assertEquals(cates.map { it.s("name") }, v.names(cates.size, R.id.tv_name))
        v.rows(cates.size).row(2).performClick()
        // The cell starts GameListActivity, and its decor view is read like a page.
        val games = Host.follow(main, GameListActivity::class.java).window.decorView
        // The list holds only the games of category 2, newest createtime first, and the last list
        // request names that category.
        val expected = list("apps").filter { it.s("cate_id") == cates[2].s("id") }.sortedByDescending { it["createtime"].asLong }
        assertEquals(expected.map { it.s("name") }, games.names(expected.size))
        assertEquals(cates[2].s("id"), asked("Api/App/list").last()["cate_id"])
    }

    @Test // rows 0 and 1 swapped, load-more appends page 2, a row opens the game
    fun gameRankSwapsTopTwoAndPages() {
        val v = page<RankPageFragment>()
        val ranked = apps("downloads")
        // The first two rows are swapped: with ranked A, B, C the rows read B, A, C.
        assertEquals(listOf(ranked[1], ranked[0], ranked[2]).map { it.s("name") }, v.names(20).take(3))
        v.v<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // Page two is appended unswapped, so rows 20 to 39 are ranked 20 to 39.
        assertEquals(ranked.take(40).drop(20).map { it.s("name") }, v.names(40).drop(20))
        // Row 0 shows ranked[1], so a click on it opens that game.
        v.rows(40).row(0).performClick()
        assertEquals(details(ranked[1]), next().of("id"))
    }

    @Test // the swapped top three on podium rows, numbered rows after; a tap shows the user popup
    fun userRankPodiumAndPopup() {
        val v = page<UserRankFragment>()
        val users = list("users").sortedByDescending { it["integral_down_count"].asLong }
        // As on the game rank, the top two change places; the third and fourth users keep their
        // order.
        assertEquals(listOf(users[1], users[0], users[2], users[3]).map { it.s("name") }, v.names(20, R.id.tv_name).take(4))
        val rv = v.rows(20)
        // The backgrounds follow a podium: silver for the second user, gold in the middle for the
        // first, bronze for the third, and white from the fourth on.
        assertEquals(listOf(R.color.color_silver, R.color.color_gold, R.color.color_bronze, R.color.white).map(::color),
            (0..3).map { (rv.row(it).background as ColorDrawable).color })
        // Numbering continues after the podium, so row 3 reads 4.
        assertEquals("4", rv.row(3).text(R.id.tv_num))
        rv.row(0).performClick()
        // The popup is found as the application shadow's latest popup window, and it shows the
        // tapped user, here users[1].
        assertEquals(users[1].s("name"), shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.text(R.id.tv_name))
    }

    @Test // a failed first load shows the retry state; once the server answers a tap loads the list
    fun failedFirstLoadRetriesOnTap() {
        // Makes the stub server fail the category request, so the first load fails.
        server.failing += "Api/App/cate"
        val v = page<CategoryFragment>()
        val empty = v.v<View>(R.id.empty_view)
        Host.waitUntil { Host.texts(empty) == listOf("加载失败，点击重试") }
        // Once the path answers again, a tap on the empty view reloads, and the list that appears
        // hides it.
        server.failing.clear()
        empty.performClick()
        v.rows(list("cates").size)
        assertEquals(View.GONE, empty.visibility)
    }

    /** The crashes that answers arriving after [leave] cause. The server records each request under the
     *  lock of its request list before it answers, so a test holds that lock to keep answers back. */
    private fun answersAfterLeaving(leave: () -> Unit): List<Throwable> {
        val crashes = mutableListOf<Throwable>()
        // Errors that can no longer be delivered go to this handler, so collecting them here turns
        // a crash into a list the test can check.
        RxJavaPlugins.setErrorHandler { crashes += it }
        try {
            leave()
            // Idles the main looper 30 times over about 1.5 seconds, so the held answers arrive
            // and run after the screen is gone.
            repeat(30) { Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle() }
        } finally {
            // Reset in finally so the handler never leaks into later tests.
            RxJavaPlugins.reset()
        }
        return crashes
    }

    @Test // answers that come after the user has left a screen are dropped, not run on its destroyed views
    fun leavingScreensWhileTheyLoadDropsTheAnswers() {
        UserMgr.setUser(User().apply { uid = "1" })
        val splash = Host.launch()
        // Waits until the splash has started its next activity, whose intent is then used to build
        // MainActivity by hand.
        Host.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // Every page fragment MainActivity shows; the wait below needs all eight of them to have
        // views before the screen is left.
        val pages = listOf(HomeRecommendFragment::class, HomeTapFragment::class, CategoryFragment::class, RankPageFragment::class,
            UserRankFragment::class, com.evdanex.qiyou.ui.capture.CaptureListFragment::class,
            com.evdanex.qiyou.ui.message.SystemMessageFragment::class, com.evdanex.qiyou.ui.message.UserMessageFragment::class)
        assertEquals(listOf<Throwable>(), answersAfterLeaving {
            // Held for the whole life of this MainActivity, so no request gets an answer before it
            // is destroyed.
            synchronized(server.requests) {
                val c = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
                Host.waitUntil {
                    val shown = c.get().supportFragmentManager.fragments.filter { f -> f.view != null && pages.any { it.isInstance(f) } }
                    val home = shown.firstOrNull { it is HomeRecommendFragment }?.requireView()?.v<SmartRefreshLayout>(R.id.refresh_layout)
                    // The pull starts only once all pages are up and home is idle, and the wait
                    // then ends while that pull is running.
                    if (shown.size == pages.size && home!!.state == RefreshState.None) home.autoRefresh() // the user pulls the home page too
                    home?.state == RefreshState.Refreshing
                }
                // Torn down while the lock is still held, so the answers go out only after the
                // lock is released.
                c.pause().stop().destroy()
            }
        })
        JumpUtils.jumpToGameDetailsPage(splash, list("apps")[0].s("id"))
        assertEquals(listOf<Throwable>(), answersAfterLeaving {
            // Built under the lock so its first requests are recorded but their answers are held.
            val c = synchronized(server.requests) { Robolectric.buildActivity(GameDetailsActivity::class.java, shadowOf(splash).nextStartedActivity).setup() }
            while (asked("Api/App/detail").isEmpty()) Thread.sleep(10) // the game's answer is in, and nothing shows it yet
            // Taken again so the answers to everything asked from here on wait until after
            // destroy.
            synchronized(server.requests) {
                Host.waitUntil { c.get().supportFragmentManager.fragments.any { it.view != null } }
                c.pause().stop().destroy()
            }
        })
    }
}
