/*
 * Serves pages straight from a list the caller owns, so page positions and the page count follow
 * that list's order and size.
 */
package com.qualeza.sindex.biz.frame

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FramePagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
  override fun getItem(position: Int): Fragment {
    return fragments[position]
  }

  override fun getCount(): Int {
    return fragments.size
  }
}
