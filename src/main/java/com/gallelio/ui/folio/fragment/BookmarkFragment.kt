/*
 * Shows a placeholder bookmark screen whose single text view is recolored to match the saved
 * theme. The layout is inflated in onCreateView, and initView runs from onViewCreated because it
 * looks the text view up through the fragment's view.
 */
package com.gallelio.ui.folio.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.gallelio.Config
import com.gallelio.R
import com.gallelio.util.AppUtil

class BookmarkFragment : Fragment() {

    private lateinit var mConfig: Config

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // This asserts that a saved config exists, so a null result throws here.
        mConfig = AppUtil.getSavedConfig(requireActivity())!!
        // Values 1, 3 and 4 share one color and 2 gets white; any other value leaves the layout's
        // own color.
        when (mConfig.isNightMode) {
            1, 3, 4 -> {
                view!!.findViewById<TextView>(R.id.tv_under_development).setTextColor(
                    ContextCompat.getColor(requireActivity(), android.R.color.tab_indicator_text)
                )
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_under_development).setTextColor(
                    ContextCompat.getColor(requireActivity(), android.R.color.white)
                )
            }
        }
    }


}
