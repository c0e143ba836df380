/*
 * Runs a first-use guide with one ViewPager page per image in the guide_images array. Titles and
 * sub titles come from matching arrays, and an ink indicator is tied to the pager. Page selections
 * post the index to GuideViewModel, and a subscription on that index sets lastPage once the final
 * page is shown. Back is ignored; the binding's pageListener is what finishes the activity.
 */
package com.sina.vdisk2.ui.common

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.ArrayRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.widget.InkPageIndicator
import com.sina.VDisk.R
import com.sina.vdisk2.databinding.ActivityGuideBinding
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer
import ui.statusbar.StatusBarStylerHolder

class GuideActivity : BaseActivity<ActivityGuideBinding>(), ViewPager.OnPageChangeListener {

    private lateinit var mViews: ArrayList<View>

    override val layoutId: Int = com.sina.VDisk.R.layout.activity_guide

    val viewModel by lazy { ViewModelProviders.of(this).get(GuideViewModel::class.java) }

    @SuppressLint("InflateParams")
    private fun initPages() {
        val res = resources
        // The page count follows the image count, so guide_titles and guide_sub_titles need at
        // least as many entries or the lookup by i throws.
        val images = loadImageResIds(res, com.sina.VDisk.R.array.guide_images)
        val titles = resources.getStringArray(com.sina.VDisk.R.array.guide_titles)
        val subTitles = resources.getStringArray(com.sina.VDisk.R.array.guide_sub_titles)
        mViews = ArrayList()
        var i = 0
        for (imageRes in images) {
            val view = layoutInflater.inflate(com.sina.VDisk.R.layout.item_guide, null)
            view.findViewById<AppCompatImageView>(R.id.iv_guide_center)
                    .setImageResource(imageRes)
            view.findViewById<AppCompatTextView>(R.id.tv_title).text = titles[i]
            view.findViewById<AppCompatTextView>(R.id.tv_sub_title).text = subTitles[i]
            mViews.add(view)
            ++i
        }
        val vpGuide = findViewById<ViewPager>(R.id.vp_guide)
        vpGuide.adapter = GuidePagerAdapter(mViews)
        val indicator = findViewById<InkPageIndicator>(R.id.indicator)

        indicator.setViewPager(findViewById<ViewPager>(R.id.vp_guide))
    }

    /**
     * Back does nothing, so the guide closes only through pageListener.
     */
    override fun onBackPressed() = Unit

    override fun initViews() {
        super.initViews()
        // Starting at 0 lets the last-page check run for the first page as well; with a single
        // page, lastPage becomes true at once.
        viewModel.currentIndex.postValue(0)
        binding.guideViewModel = viewModel
        binding.pageListener = Callback<Int> {
            finish()
        }
        // initPages must run before the subscription below, because its consumer reads mViews.
        initPages()
        findViewById<ViewPager>(R.id.vp_guide).addOnPageChangeListener(this)

        viewModel.currentIndex.toFlowable()
                .doOnNext(Consumer {
                    // With three pages, index 2 equals mViews.size - 1 and sets lastPage to true,
                    // while indexes 0 and 1 set it to false.
                    if (it != null && it == mViews.size - 1) {
                        viewModel.lastPage.postValue(true)
                    } else {
                        viewModel.lastPage.postValue(false)
                    }
                })
                .`as`(AutoDispose.autoDisposable<Int>(scopeProvider))
                .subscribe()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarStylerHolder.apply(window)
        super.onCreate(savedInstanceState)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        viewModel.currentIndex.postValue(position)
    }

    private fun loadImageResIds(res: Resources, @ArrayRes arrayId: Int): IntArray {
        val array = res.obtainTypedArray(arrayId)
        val resIds = IntArray(array.length())
        for (id in resIds.indices) {
            // Entries that aren't resource references give -1, and the TypedArray is recycled
            // afterwards as the platform requires.
            resIds[id] = array.getResourceId(id, -1)
        }
        array.recycle()
        return resIds
    }
}
