/*
 * Loads one game by its id extra. On success it fills the header, hides the empty view and puts
 * the game's fragment into layout_container. The empty view stays on screen until then and shows
 * the failure if the load fails. Its load listener reruns the same request, so a retry repeats the
 * whole success path, including the fragment replacement.
 */
package com.evdanex.qiyou.ui.details

import android.view.View
import android.widget.TextView
import com.evdanex.qiyou.R
import com.evdanex.qiyou.base.BaseCompatActivity
import com.evdanex.qiyou.entity.DetailGame
import com.evdanex.qiyou.ext.apiService
import com.evdanex.qiyou.http.retrofit.ResultObserver
import com.evdanex.qiyou.http.retrofit.scheduler.IoMainScheduler
import com.evdanex.qiyou.util.ImgLoadUtil
import com.evdanex.qiyou.widget.EmptyView

/** The game details page that JumpUtils opens: loads the game by id and shows GameDetailsFragment. */
class GameDetailsActivity : BaseCompatActivity() {
    override fun getRes() = R.layout.activity_game_details

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EmptyView>(R.id.empty_view).setLoadListener { getGameDetail() }
        getGameDetail()
    }

    private fun getGameDetail() {
        // If the id extra is missing, the null id is left out of the form.
        apiService.getGameDetail(intent.getStringExtra("id")).compose(IoMainScheduler())
            .subscribe(object : ResultObserver<DetailGame>(false) {
                override fun success(t: DetailGame) {
                    findViewById<TextView>(R.id.tv_page_title).text = t.name
                    findViewById<TextView>(R.id.tv_game_name).text = t.name
                    ImgLoadUtil.load(findViewById(R.id.iv_game_logo), t.icon)
                    findViewById<View>(R.id.empty_view).visibility = View.GONE
                    // The answer arrives asynchronously and may come after onSaveInstanceState,
                    // where commit would throw IllegalStateException.
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.layout_container, GameDetailsFragment.Companion(null).instance(t)).commitAllowingStateLoss()
                }

                // The observer is built with showToast false and this override, so a failure shows
                // only in the empty view.
                override fun error(msg: String?, code: Int) = findViewById<EmptyView>(R.id.empty_view).setLoadFail()
            })
    }
}
