/*
 * Supplies a fragment pager with pages taken by position from a caller-supplied fragment list.
 */
package com.gallelio.ui.folio.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class CustomPageAdapter(

    fm: FragmentManager,
    var fragments: ArrayList<Fragment>,
    var context: Context?,
    var pageCount: Int
) : FragmentPagerAdapter(fm) {

    override fun getItem(position :Int): Fragment {
        return fragments[position]
    }

    /**
     * This is independent of fragments.size, so a pageCount above the list size makes getItem
     * throw for the extra positions.
     */
    override fun getCount(): Int {
        return pageCount
    }

}
