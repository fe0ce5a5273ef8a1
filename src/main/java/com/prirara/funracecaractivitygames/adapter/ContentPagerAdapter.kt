package com.prirara.funracecaractivitygames.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages come from a caller-built list; uriList grows in step with it but is not read here.
 */
class ContentPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private val fragmentlist: ArrayList<Fragment> = ArrayList()
    private val uriList:ArrayList<String> = ArrayList()
    fun addFragment(fragment: Fragment, uri:String) {
        fragmentlist.add(fragment)
        uriList.add(uri)
    }
    override fun getCount(): Int {
        return fragmentlist.size
    }

    /**
     * Returns the stored instance, so each page is one fixed fragment object.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentlist[position]
    }
}
