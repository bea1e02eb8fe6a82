/*
 * Wraps each subclass screen in a shared root layout that carries a title bar, hidden until a
 * subclass asks for it. onCreate inflates that root and installs it. The subclass's layout then
 * goes in through setContentView(layoutResID). Two flags shape that step: whether the content sits
 * below the title bar, and whether the title bar is pushed down by the status bar height. Both
 * flags are set by initTitleBar, so it must be called before setContentView(layoutResID).
 * statusBarColorSameActionBar tints the status bar to match the title bar.
 */
package com.jx.android.elephant.ui.abs

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import com.jx.android.elephant.R
import com.jx.android.elephant.ui.widget.BaseTitleBar
import com.jx.android.elephant.utils.UIUtils

abstract class BaseTitleBarActivity : BaseActivity() {

    private var mRootView: RelativeLayout? = null
    /**
     * titleBar 属于后设置marginTop
     */
    private var mTitleBarMarginTopByFitsSystemWindows: Boolean = false
    /**
     * Defaults to true, so content is placed below the title bar unless initTitleBar(false, ...)
     * runs first.
     */
    private var mBelowTitleBar: Boolean=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root is installed through the View overload of setContentView, which is not
        // overridden here, so it is not wrapped again.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.activity_base_title_bar, null) as RelativeLayout
        setContentView(mRootView)
    }

    override fun setContentView(layoutResID: Int) {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        if(mBelowTitleBar){
            params.addRule(RelativeLayout.BELOW, R.id.standardTitleBar)
        }
        // Index 0 puts the content first among the root's children, so views added later, such as
        // the title bar, are drawn over it.
        mRootView!!.addView(LayoutInflater.from(mContext).inflate(layoutResID, null), 0, params)
        if(mTitleBarMarginTopByFitsSystemWindows){
            val standardTitleBar = findViewById(R.id.baseTitleBar) as BaseTitleBar
            val titleBarLayoutParam = standardTitleBar.layoutParams as RelativeLayout.LayoutParams
            // A top margin equal to the status bar height keeps the title bar clear of the status
            // bar.
            val paddingTop = UIUtils.getStatusBarHeight(mContext)
            titleBarLayoutParam.setMargins(0,paddingTop,0,0)
        }
    }

    protected fun initTitleBar(): BaseTitleBar {
        return initTitleBar(true)
    }
    protected fun initTitleBar(belowTitleBar: Boolean): BaseTitleBar {
        return initTitleBar(belowTitleBar,false)
    }

    /**
     * Only stores the flags; they take effect at the next setContentView(layoutResID) call.
     */
    protected fun initTitleBar(belowTitleBar: Boolean, marginByFitsSystemWindows: Boolean): BaseTitleBar {
        mBelowTitleBar=belowTitleBar
        mTitleBarMarginTopByFitsSystemWindows=marginByFitsSystemWindows
        val titleBar = findViewById(R.id.baseTitleBar) as BaseTitleBar
        titleBar.visibility = View.VISIBLE
        return findViewById(R.id.baseTitleBar) as BaseTitleBar
    }

    /**
     * 标题统栏同一种颜色
     */
    protected fun statusBarColorSameActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The title bar's backgroundColor is passed to getColor as a color resource id.
            window.statusBarColor = ContextCompat.getColor(mContext!!, (findViewById(R.id.baseTitleBar) as BaseTitleBar).backgroundColor)
        } else {
            // Before Lollipop the status bar is made translucent and a colored view of status bar
            // height is put first in the content. The existing first child is set to fit system
            // windows.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = findViewById(android.R.id.content) as ViewGroup
            val statusBarView = View(this)
            val statusBarHeight = UIUtils.getStatusBarHeight(mContext)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            statusBarView.setBackgroundColor(ContextCompat.getColor(mContext!!, (findViewById(R.id.baseTitleBar) as BaseTitleBar).backgroundColor))
            val mChildView = decorView.getChildAt(0)
            mChildView.fitsSystemWindows = true
            decorView.addView(statusBarView, 0, lp)
        }
    }

}
