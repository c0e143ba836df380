/*
 * Shows a transparent popup without fading at the bottom start of its anchor, listing MenuItem2
 * entries in a three-column grid. Construction calls initRecyclerView, which builds the
 * data-binding adapter and submits the initial items, so adapter exists before any other member
 * can run. Each click on an item is forwarded unchanged to itemClickListener, and setItems swaps
 * in a new list later.
 */
package razerdp.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import razerdp.basepopup.BasePopupWindow
import com.sina.VDisk.R
import razerdp.library.databinding.ItemMenuPopupHBinding

class BottomMenuPopup(
    context: Context,
    items: List<MenuPopup.MenuItem2>,
    private val itemClickListener: (MenuPopup.MenuItem2) -> Unit
) :
    BasePopupWindow(context) {

    private var items: List<MenuPopup.MenuItem2> = items
    private lateinit var adapter:
            BaseDataBindingAdapter<MenuPopup.MenuItem2, ItemMenuPopupHBinding>
    /**
     * Position that the bind lambda marks as selected; -1 matches no position.
     */
    var selectedIndex = -1
        private set

    init {
        setPopupFadeEnable(false)
        setBackground(android.R.color.transparent)
        setPopupGravity(Gravity.START or Gravity.BOTTOM)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvMenuPopup).apply {
            setHasFixedSize(true)
            // Three spans per row: seven items lay out as rows of 3, 3 and 1.
            layoutManager = GridLayoutManager(getContext(), 3)
            // The first lambda sets up a binding once per inflated row view, with a fixed tint and
            // the click callback; the second fills that binding for each position.
            this@BottomMenuPopup.adapter = BaseDataBindingAdapter(
                R.layout.item_menu_popup_h,
                { view: View ->
                    ItemMenuPopupHBinding.bind(view).apply {
                        this.selectTint = R.color.gray_65
                        this.clickEvent = object : Callback<MenuPopup.MenuItem2> {
                            override fun accept(t: MenuPopup.MenuItem2) =
                                itemClickListener(t)
                        }
                    }
                },
                { binding: ItemMenuPopupHBinding, item: MenuPopup.MenuItem2, itemPosition: Int ->
                    binding.apply {
                        this.item = item
                        this.selected = itemPosition == this@BottomMenuPopup.selectedIndex
                        // executePendingBindings applies the new item and selected flag right away
                        // instead of on the next frame.
                        executePendingBindings()
                    }
                },
                object : DiffUtil.ItemCallback<MenuPopup.MenuItem2>() {
                    // MenuItem2 is a plain class, so == compares references: a new list of freshly
                    // built items with the same values is treated as every item removed and added
                    // again.
                    override fun areItemsTheSame(
                        oldItem: MenuPopup.MenuItem2,
                        newItem: MenuPopup.MenuItem2
                    ): Boolean =
                        oldItem == newItem

                    // Compares id, labelRes and tint only; a change to enabled alone is not seen
                    // as a content change.
                    override fun areContentsTheSame(
                        oldItem: MenuPopup.MenuItem2,
                        newItem: MenuPopup.MenuItem2
                    ): Boolean =
                        oldItem.id == newItem.id &&
                            oldItem.labelRes == newItem.labelRes
                        && oldItem.tint == newItem.tint
                })
            // Inside apply this assigns RecyclerView.adapter, while the qualified name refers to
            // the popup's field.
            adapter = this@BottomMenuPopup.adapter
            this@BottomMenuPopup.adapter.submitList(items)
        }
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.layout_bottom_menu_popup)

    override fun onCreateShowAnimation(): Animation? {
        return AnimationSet(true).apply {
            interpolator = DecelerateInterpolator()
            duration = 200
            // Only Y scales, from 0 to 1 around the bottom edge, so the grid unfolds upward from
            // its bottom while fading in over 200 ms.
            addAnimation(
                getScaleAnimation(
                    1f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 1f
                )
            )
            addAnimation(getDefaultAlphaAnimation())
        }
    }

    fun setItems(items: List<MenuPopup.MenuItem2>) {
        this.items = items
        adapter.submitList(items)
        // notifyDataSetChanged rebinds every visible row whatever the diff from submitList finds.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returning null gives no dismiss animation, so the popup disappears at once.
     */
    override fun onCreateDismissAnimation(): Animation? = null
}
