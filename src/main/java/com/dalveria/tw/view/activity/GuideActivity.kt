/*
 * Shows a full-screen onboarding guide as a swipeable ViewPager and lets the user step through it
 * with arrows, a next button or swipes, then leave for the login or main screen. The adapter
 * builds every page view once, up front, from the resource ids in guideLayout. Taps and swipes
 * both go through nextPage, which clamps the page index, shows or hides the arrows, moves the
 * pager and updates the "n/total" label. On the last page the next button is replaced by the login
 * and home-page choices, and either choice sets the firstUse preference to false.
 */
package com.dalveria.tw.view.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.rd.PageIndicatorView
import com.dalveria.tw.R
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import org.koin.android.ext.android.inject
import timber.log.Timber

class GuideActivity : BaseActivity() {

    /**
     * Index of the page on screen; nextPage keeps it within 0 to maximumPage - 1.
     */
    private var currentPage = 0
    /**
     * Number of pages. It stays 0 until initViewPager reads it from the adapter, and nextPage and
     * the label depend on it.
     */
    private var maximumPage = 0

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * Page order follows this array. The adapter accepts layout, drawable or mipmap ids.
     */
    private val guideLayout = intArrayOf(
        R.layout.layout_guide1,
        R.layout.layout_guide2,
        R.layout.layout_guide3,
        R.layout.layout_guide4
    )

    /**
     * The when compares the clicked view for equality against views fetched by id on each click,
     * and the first match wins. The arrows pass currentPage ± 1 even at either end and leave the
     * clamping to nextPage.
     */
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view) {
                findViewById<ImageView>(R.id.imageViewPrevious) -> {
                    nextPage(currentPage - 1)
                }
                findViewById<ImageView>(R.id.imageViewNext) -> {
                    nextPage(currentPage + 1)
                }
                findViewById<ImageView>(R.id.imageViewClose) -> {
                    finish()
                }
                findViewById<Button>(R.id.buttonNextStep) -> {
                    nextPage(currentPage + 1)
                }
                findViewById<Button>(R.id.buttonLoginAndUsed) -> {
                    // This path starts login and clears firstUse, but does not call finish,
                    // whereas the home-page path does.
                    UtilityTools.changeActivity(this@GuideActivity, LoginActivity::class.java, null)
                    dalveriaSharedPreferencesRepository.firstUse = false
                }
                findViewById<TextView>(R.id.textViewGotoHomePage) -> {
                    UtilityTools.changeActivity(this@GuideActivity, MainActivity::class.java, null)
                    dalveriaSharedPreferencesRepository.firstUse = false
                    finish()
                }
            }
        }
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Arrow and next-button taps set currentItem inside nextPage, and the selection change
        // that follows reaches this listener, so the bottom buttons swap for taps as well as
        // swipes.
        override fun onPageSelected(position: Int) {
            // A swipe also moves the arrows and the "n/4" label, as the arrow taps do.
            nextPage(position)

            // With 4 pages, position 3 gives 3 + 1 == 4, so only the last page shows the login and
            // home-page choices.
            if (position + 1 == maximumPage) {
                findViewById<Button>(R.id.buttonNextStep).visibility = View.GONE
                findViewById<Button>(R.id.buttonLoginAndUsed).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewGotoHomePage).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.buttonNextStep).visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonLoginAndUsed).visibility = View.GONE
                findViewById<TextView>(R.id.textViewGotoHomePage).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        Timber.d("onCreate()")

        // Hides the status bar. onWindowFocusChanged adds the immersive flags that also hide the
        // navigation bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, // 全螢幕模式
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        initViewPager()
        // Overwrites the adapter count set in initViewPager with the array size. The two are equal
        // because the adapter adds one view for each id.
        maximumPage = guideLayout.size

        // The indicator count is a literal 4, not guideLayout.size, so it must change whenever
        // pages are added or removed.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = 4
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive flags are applied again each time the window gains focus.
        if (hasFocus) {
            // 全螢幕模式
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun initViewPager() {
        // The adapter must be set first, because the count read below comes from it.
        setPager(findViewById(R.id.viewPager))

        findViewById<ImageView>(R.id.imageViewPrevious).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.imageViewNext).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.imageViewClose).setOnClickListener(onClickListener)
        findViewById<Button>(R.id.buttonNextStep).setOnClickListener(onClickListener)
        findViewById<Button>(R.id.buttonLoginAndUsed).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.textViewGotoHomePage).setOnClickListener(onClickListener)
        findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(onPageChangeListener)
        // The !! cannot fail here, since setPager assigned the adapter just above.
        maximumPage = findViewById<ViewPager>(R.id.viewPager).adapter!!.count
        findViewById<TextView>(R.id.textViewNumber).text = "${currentPage + 1}/$maximumPage"
        // With one page or none there is nowhere forward to go, so the next arrow starts hidden.
        if (maximumPage <= 1) {
            findViewById<ImageView>(R.id.imageViewNext).visibility = View.GONE
        }
    }

    /**
     * The parameter shadows the field, so this.currentPage is the stored index. Example with 4
     * pages: nextPage(4) clamps to 3 and hides next; nextPage(-1) keeps next visible, then clamps
     * to 0, hides previous and shows "1/4".
     */
    private fun nextPage(currentPage: Int) {
        this.currentPage = currentPage

        if (currentPage >= (maximumPage - 1)) {
            this.currentPage = maximumPage - 1
            findViewById<ImageView>(R.id.imageViewNext).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imageViewNext).visibility = View.VISIBLE
        }

        // Checks the value left by the first clamp. With maximumPage 0, that value is -1, and it
        // is raised to 0 here.
        if (this.currentPage <= 0) {
            this.currentPage = 0
            findViewById<ImageView>(R.id.imageViewPrevious).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imageViewPrevious).visibility = View.VISIBLE
        }

        findViewById<ViewPager>(R.id.viewPager).currentItem = this.currentPage
        findViewById<TextView>(R.id.textViewNumber).text = "${this.currentPage + 1}/$maximumPage"
    }

    private fun setPager(guide: ViewPager) {
        val adapter = ViewPagerAdapter(this, guideLayout)
        guide.adapter = adapter
        guide.currentItem = 0
    }

    /**
     * All views are created once in init, and the pager is handed those same instances.
     * destroyItem only detaches a view, so instantiateItem can attach it again later.
     */
    inner class ViewPagerAdapter(context: Context, views: IntArray) : PagerAdapter() {
        private val viewList = mutableListOf<View>()

        init {
            val inflater = LayoutInflater.from(context)
            var view: View? = null
            for (i in views) {
                // The resource type picks the view. A layout is inflated with no parent. A
                // drawable or mipmap becomes a SimpleDraweeView that loads a "res" URI whose path
                // is the numeric id.
                when (this@GuideActivity.resources.getResourceTypeName(i)) {
                    "layout" -> {
                        view = inflater.inflate(i, null)
                    }
                    "drawable" -> {
                        view = SimpleDraweeView(context)
                        val imageUri = Uri.Builder()
                            .scheme("res")
                            .path(i.toString())
                            .build()
                        view.setImageURI(imageUri)
                    }
                    "mipmap" -> {
                        view = SimpleDraweeView(context)
                        val imageUri = Uri.Builder()
                            .scheme("res")
                            .path(i.toString())
                            .build()
                        view.setImageURI(imageUri)
                    }
                }
                viewList.add(view!!)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The view itself serves as the page key, and isViewFromObject matches it by equality.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val view = viewList[position]
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }
}
