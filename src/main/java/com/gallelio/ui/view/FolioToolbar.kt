/*
 * Builds the top bar of a reading screen: it inflates its own layout, wires six buttons to a
 * callback, shows the title and page counter, slides in and out, and recolors itself for four
 * themes. Click handlers are attached in the constructor but read callback only when a button is
 * tapped, so setListeners must run before the first tap. showOrHideIfVisible toggles a visible
 * flag and picks the slide-out or slide-in animation from it. Each theme method repaints the same
 * background, six icons and three text fields, and they differ only in colors and icon sets.
 */
package com.gallelio.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.gallelio.R
import com.gallelio.view.FolioToolbarCallback

/**
 * <pre>
 *     desc   : 顶部Toobar...
 * </pre>
 */

class FolioToolbar : RelativeLayout {
    /**
     * Starts true, so the first toggle hides the bar; it records the last requested state, not
     * whether an animation has finished.
     */
    private var visible: Boolean = true
    var insets: Rect? = null
    var navigationBarHeight = 0
    /**
     * Set through setListeners; a tap before that throws UninitializedPropertyAccessException
     * because the property is lateinit.
     */
    lateinit var callback: FolioToolbarCallback

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this as root adds the toolbar layout as children, which must happen
        // before init looks the buttons up by id.
        LayoutInflater.from(context).inflate(R.layout.toolbar, this)
        init()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun init() {

        initListeners()
    }


    private fun initListeners() {
        // Each lambda reads callback at tap time, not at registration, so replacing it later takes
        // effect on the next tap.
        findViewById<ImageButton>(R.id.toolbar_ibListTOC).setOnClickListener { callback.startContentHighlightActivity() }
        findViewById<ImageButton>(R.id.toolbar_ibBack).setOnClickListener { callback.back() }
        findViewById<ImageButton>(R.id.toolbar_ibBookMark).setOnClickListener { callback.bookmark() }
        findViewById<ImageButton>(R.id.toolbar_ibSearch).setOnClickListener { callback.showSearch() }
        // Only the more-options handler passes the clicked view itself to the callback.
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).setOnClickListener { callback.moreOption(it) }
        findViewById<ImageButton>(R.id.toolbar_ibFormatPage).setOnClickListener { callback.showConfigBottomSheetDialogFragment() }
    }


    /**
     * Only stores the callback; nothing is re-registered because the constructor's listeners
     * already read this property.
     */
    fun setListeners(callback: FolioToolbarCallback) {
        this.callback = callback
    }

    fun setTitle(title: String?) {
        // A null title returns early and keeps the current text.
        title ?: return
        val tv_title = findViewById<TextView>(R.id.toolbar_tvTitle)
        if (tv_title != null) tv_title.text = title
    }

    /**
     * The flag flips right after the animation starts, so two quick calls hide and then show again
     * from wherever the bar currently is.
     */
    fun showOrHideIfVisible() {
        if (visible) {
            hide()
        } else {
            show()
        }
        visible = !visible
    }

    /**
     * 显示动画
     */
    private fun show() {
        // The decelerating curve slows the bar as it settles, mirroring the accelerating exit in
        // hide.
        animate()
            .translationY(0f) // 让工具栏恢复(0,0)位置
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
    }

    /**
     * Night and sephia use dark icons with colorText text; they differ only in the background
     * color.
     */
    fun setNightMode() {
        findViewById<ConstraintLayout>(R.id.toolbar_container).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.night_yellow
            )
        )
        findViewById<ImageButton>(R.id.toolbar_ibBack).setImageResource(R.drawable.ic_arrow_back_dark)
        findViewById<ImageButton>(R.id.toolbar_ibSearch).setImageResource(R.drawable.ic_search_dark)
        findViewById<ImageButton>(R.id.toolbar_ibFormatPage).setImageResource(R.drawable.ic_format_page_dark)
        findViewById<ImageButton>(R.id.toolbar_ibListTOC).setImageResource(R.drawable.ic_list_toc_dark)
        findViewById<ImageButton>(R.id.toolbar_ibBookMark).setImageResource(R.drawable.ic_bookmark_dark)
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).setImageResource(R.drawable.ic_more_vert_dark)
        findViewById<TextView>(R.id.toolbar_tvTitle).setTextColor(ContextCompat.getColor(context, R.color.colorText))
        findViewById<TextView>(R.id.toolbar_tvTotalPage).setTextColor(ContextCompat.getColor(context, R.color.colorText))
        findViewById<EditText>(R.id.toolbar_etCurrentPage).setTextColor(ContextCompat.getColor(context, R.color.colorText))
    }

    /**
     * White and black share white icons and white text, differing only in the background color.
     */
    fun setWhiteMode() {
        findViewById<ConstraintLayout>(R.id.toolbar_container).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.epubColorPrimary
            )
        )
        findViewById<ImageButton>(R.id.toolbar_ibBack).setImageResource(R.drawable.ic_arrow_back_white)
        findViewById<ImageButton>(R.id.toolbar_ibSearch).setImageResource(R.drawable.ic_search_white)
        findViewById<ImageButton>(R.id.toolbar_ibFormatPage).setImageResource(R.drawable.ic_format_page_white)
        findViewById<ImageButton>(R.id.toolbar_ibListTOC).setImageResource(R.drawable.ic_list_toc_white)
        findViewById<ImageButton>(R.id.toolbar_ibBookMark).setImageResource(R.drawable.ic_bookmark_white)
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).setImageResource(R.drawable.ic_more_vert_white)
        findViewById<TextView>(R.id.toolbar_tvTitle).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.toolbar_tvTotalPage).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<EditText>(R.id.toolbar_etCurrentPage).setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setSephiaMode() {
        findViewById<ConstraintLayout>(R.id.toolbar_container).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.sephia
            )
        )
        findViewById<ImageButton>(R.id.toolbar_ibBack).setImageResource(R.drawable.ic_arrow_back_dark)
        findViewById<ImageButton>(R.id.toolbar_ibSearch).setImageResource(R.drawable.ic_search_dark)
        findViewById<ImageButton>(R.id.toolbar_ibFormatPage).setImageResource(R.drawable.ic_format_page_dark)
        findViewById<ImageButton>(R.id.toolbar_ibListTOC).setImageResource(R.drawable.ic_list_toc_dark)
        findViewById<ImageButton>(R.id.toolbar_ibBookMark).setImageResource(R.drawable.ic_bookmark_dark)
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).setImageResource(R.drawable.ic_more_vert_dark)
        findViewById<TextView>(R.id.toolbar_tvTitle).setTextColor(ContextCompat.getColor(context, R.color.colorText))
        findViewById<TextView>(R.id.toolbar_tvTotalPage).setTextColor(ContextCompat.getColor(context, R.color.colorText))
        findViewById<EditText>(R.id.toolbar_etCurrentPage).setTextColor(ContextCompat.getColor(context, R.color.colorText))
    }

    fun setBlackMode() {
        findViewById<ConstraintLayout>(R.id.toolbar_container).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.black
            )
        )
        findViewById<ImageButton>(R.id.toolbar_ibBack).setImageResource(R.drawable.ic_arrow_back_white)
        findViewById<ImageButton>(R.id.toolbar_ibSearch).setImageResource(R.drawable.ic_search_white)
        findViewById<ImageButton>(R.id.toolbar_ibFormatPage).setImageResource(R.drawable.ic_format_page_white)
        findViewById<ImageButton>(R.id.toolbar_ibListTOC).setImageResource(R.drawable.ic_list_toc_white)
        findViewById<ImageButton>(R.id.toolbar_ibBookMark).setImageResource(R.drawable.ic_bookmark_white)
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).setImageResource(R.drawable.ic_more_vert_white)
        findViewById<TextView>(R.id.toolbar_tvTitle).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<TextView>(R.id.toolbar_tvTotalPage).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<EditText>(R.id.toolbar_etCurrentPage).setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun hide() {
        // Moves up by the bar's measured height, e.g. a height of 56 px gives translationY -56;
        // before layout, height is 0 and the bar does not move.
        animate().translationY(-(height).toFloat())// 顶部栏会移出屏幕顶部
            .setInterpolator(AccelerateInterpolator(2f))
            .start()
    }

    fun setCurrentPage(currentPage: Int) {
        // Writes the number with a trailing slash, e.g. 12 becomes "12/", which sits before the
        // total from setTotalPage.
        findViewById<EditText>(R.id.toolbar_etCurrentPage).setText("$currentPage/")
    }

    fun setTotalPage(totalPage: Int) {
        // String concatenation turns 300 into "300", completing a display such as "12/300".
        findViewById<TextView>(R.id.toolbar_tvTotalPage).text = "" + totalPage
    }

    fun setConfigIlib() {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        findViewById<ImageButton>(R.id.toolbar_ibMoreOption).visibility = GONE
    }


}
