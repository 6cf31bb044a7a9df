/*
 * Hosts the four main tabs: initData wires a ViewPager to the fragment list, gives each TabLayout
 * tab a custom icon view, routes any resource extras in the launching intent and checks for
 * updates. Selecting a tab calls that fragment's refresh method, while reselecting does nothing.
 * JPush is told about pause and resume, and the app goes to the home screen on the second back
 * press.
 */
package com.qualeza.sindex.biz.frame

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.biz.brandNew.index.IndexFragment
import com.qualeza.sindex.biz.collection.CollectionFragment
import com.qualeza.sindex.biz.personal.PersonalFragment
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity
import com.qualeza.sindex.biz.second.SecondFragment
import com.qualeza.sindex.update.UpdateChecker
import com.qualeza.sindex.utils.IntentNavigator
import com.qualeza.sindex.utils.ToastUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_main.*

class FrameActivity : LoadingStateActivity() {

  override fun initView() {}

  // The order here must match tabIcons and the position casts in onTabSelected.
  private val fragments: MutableList<Fragment> by lazy {
    mutableListOf<Fragment>(IndexFragment(), SecondFragment(), CollectionFragment(), PersonalFragment())
  }

  private fun initPager() {
    mViewPager.adapter = FramePagerAdapter(supportFragmentManager, fragments)
    // A limit equal to the page count keeps all four fragments attached, so none is torn down when
    // switching tabs.
    mViewPager.offscreenPageLimit = fragments.size
  }

  private fun initTabs() {
    // setupWithViewPager creates the tabs from the adapter, so initPager has to run first or
    // getTabAt below finds nothing.
    mTabLayout.setupWithViewPager(mViewPager)

    val tabIcons = intArrayOf(R.drawable.select_tab_index, R.drawable.select_tab_second_hand, R.drawable.select_tab_collection, R.drawable.select_tab_personal)
    var i = 0
    tabIcons.forEach {
      val index = i++
      val tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_index, null)
      tabView.findViewById<ImageView>(R.id.item_tab_image).setImageResource(it)
      // getTabAt returns null past the last tab, and then the icon is skipped.
      mTabLayout.getTabAt(index)?.customView = tabView
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentWithActionBar(R.layout.activity_main, false)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    intent ?: return
    handleIntent(intent)
  }

  override fun onPause() {
    super.onPause()
    JPushInterface.onPause(this)
  }

  override fun onResume() {
    super.onResume()
    JPushInterface.onResume(this)
  }

  override fun initData() {
    initPager()
    initTabs()

    // The launching intent goes through the same routing that onNewIntent uses for later ones.
    handleIntent(intent)
    UpdateChecker.checkUpdate(this, true, null)
  }


  private fun handleIntent(intent: Intent) {
    val type = intent.getStringExtra("resource_type")
    // A missing resource_id reads as 0, and a null or unrecognised resource_type opens nothing.
    val id = intent.getIntExtra("resource_id", 0)
    when (type) {
      "ShoeSku" -> IntentNavigator.openProductDetail(this, id.toString())
      "ShoeOrder" -> IntentNavigator.openOrderDetail(this, id)
      "UserWithdraw" -> startActivity(Intent(this, TradeRecordActivity::class.java))
    }
  }

  override fun initListeners() {
    mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {}
      override fun onTabUnselected(tab: TabLayout.Tab) {}

      override fun onTabSelected(tab: TabLayout.Tab) {
        when (tab.position) {
          0 -> (fragments[0] as IndexFragment).refresh()
          1 -> (fragments[1] as SecondFragment).refresh()
          2 -> (fragments[2] as CollectionFragment).refresh()
          3 -> (fragments[3] as PersonalFragment).resetAndReload()
        }
      }
    })
  }

  private var backPressCount = 0

  // The first press only shows a hint; the second one sends the app to the home screen
  override fun onBackPressed() {
    // The count is only cleared on the second press, so there is no time window: after the hint,
    // any later back press leaves.
    backPressCount++
    if (backPressCount == 1) {
      ToastUtils.showToast("再按一次退出球鞋指数")
    } else {
      backPressCount = 0
      // Home is started as a new task, so this activity is left in the background rather than
      // finished.
      val home = Intent(Intent.ACTION_MAIN)
      home.addCategory(Intent.CATEGORY_HOME)
      home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(home)
    }
  }
}
