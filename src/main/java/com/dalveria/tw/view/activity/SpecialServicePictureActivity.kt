/*
 * Shows a swipeable gallery of images whose URLs come from a string-list intent extra, with a
 * "current/total" counter above it. The ViewPager's adapter inflates one zoomable image cell per
 * URL. A page-change listener passes each selected position to nextPage, which clamps it and
 * refreshes the counter. Without the extra, no adapter or listener is set and the counter keeps
 * its layout text.
 */
package com.dalveria.tw.view.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalveria.tw.R
import com.dalveria.tw.view.custom.ZoomableDraweeView

import kotlinx.android.synthetic.main.activity_special_service_picture.*

import timber.log.Timber

class SpecialServicePictureActivity : BaseActivity() {

    /**
     * Null when the extra is missing; the adapter dereferences it with !! but is only created when
     * it is non-null.
     */
    private var pictureUrls: ArrayList<String>? = null
    /**
     * Zero-based; the counter shows it plus one.
     */
    private var currentPage = 0
    private var maxPage = 0

    companion object {

        const val ACTION_PICTURE_URL_LIST = "ACTION_PICTURE_URL_LIST"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_special_service_picture)
        Timber.d("onCreate()")

        // set action bar with back button
        setTitle(R.string.ship_informed_show_pics)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent?.apply {
            pictureUrls = getStringArrayListExtra(ACTION_PICTURE_URL_LIST)
        }

        Timber.d("pictureUrls: $pictureUrls")
        pictureUrls?.apply {
            Timber.d("pictureUrls: ${joinToString()}")
            maxPage = size
            // Before any swipe this shows page 1, for example "1/3" for three URLs; an empty list
            // gives "1/0".
            textViewPictureCount.text = "${currentPage + 1}/$maxPage"
            viewPager.adapter = ServicePicPagerAdapter()
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    nextPage(position)
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun nextPage(position: Int) {

        currentPage = position
        // Clamps into 0..maxPage-1, for example position 5 with maxPage 3 becomes 2; with maxPage
        // 0 the first check gives -1 and the second raises it to 0.
        if (position >= maxPage - 1) currentPage = maxPage - 1
        if (currentPage <= 0) currentPage = 0

        viewPager.currentItem = currentPage
        textViewPictureCount.text = "${currentPage + 1}/$maxPage"
    }

    private inner class ServicePicPagerAdapter : PagerAdapter() {
        override fun getCount() = pictureUrls!!.size

        /**
         * instantiateItem returns the inflated cell itself, so the page key and the view are the
         * same object.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with the container for layout parameters but not attached, because the next
            // lines add it explicitly.
            val cell = layoutInflater.inflate(R.layout.cell_service_pic, container, false)
            cell.findViewById<ZoomableDraweeView>(R.id.imgServicePic).setImageURI(pictureUrls!![position])
            container.addView(cell)
            return cell
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The cast requires the root of cell_service_pic to be a LinearLayout, otherwise it
            // throws.
            container.removeView(obj as LinearLayout)
        }
    }
}
