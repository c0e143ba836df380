/*
 * Shows a drop-down list of MenuItem2 rows under an anchor view, separated by 1-unit dividers,
 * with one optional highlighted row. Construction builds the adapter and submits the initial
 * items. The bind lambda compares each position with selectedIndex, which setSelectedIndex
 * range-checks against the current items before forcing a full rebind. setItems replaces the list,
 * and showPopupWindow sizes the window from the anchor's width before showing it.
 */
package razerdp.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.utils.DensityUtil
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import razerdp.basepopup.BasePopupWindow
import com.sina.VDisk.R
import razerdp.library.databinding.ItemMenuPopupBinding

/**
 * List popup with dividers; a click passes the row's Int to itemClickListener and then dismisses the popup.
 */
class MenuPopup(
    context: Context,
    items: List<MenuItem2>,
    val selectTint: Int? = null,
    private val itemClickListener: (Int) -> Unit
) : BasePopupWindow(context) {

    /**
     * Current list; setSelectedIndex reads its size to validate an index, so setItems updates it
     * together with the adapter.
     */
    private var items: List<MenuItem2> = items
    private lateinit var adapter:
            BaseDataBindingAdapter<MenuItem2, ItemMenuPopupBinding>
    /**
     * -1 means no row is highlighted; any other value was a position within items at the time it
     * was set.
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
            layoutManager = LinearLayoutManager(getContext())
            // The divider is 1 unit thick and stops 20dp, converted to pixels, short of the right
            // edge.
            addItemDecoration(
                HorizontalDividerItemDecoration.HorizontalDividerBuilder(getContext())
                    .setSize(1)
                    .setColor(Color.parseColor("#4C4C4C"))
                    .setMarginRight(
                        DensityUtil.dpToPx(getContext(), 20f),
                    ).build()
            )
            this@MenuPopup.adapter = BaseDataBindingAdapter(
                R.layout.item_menu_popup,
                { view: View ->
                    ItemMenuPopupBinding.bind(view).apply {
                        // selectTint is null unless given to the constructor; the same value goes
                        // to every row.
                        this.selectTint = this@MenuPopup.selectTint
                        this.clickEvent = object : Callback<Int> {
                            override fun accept(t: Int) {
                                itemClickListener(t)
                                // dismiss runs only after the listener returns, so a listener that
                                // throws leaves the popup showing.
                                this@MenuPopup.dismiss()
                            }
                        }
                    }
                },
                { binding: ItemMenuPopupBinding, item: MenuItem2, itemPosition: Int ->
                    binding.apply {
                        this.item = item
                        // Only the row whose position equals selectedIndex is marked; with -1 none
                        // is.
                        this.selected = itemPosition == this@MenuPopup.selectedIndex
                        executePendingBindings()
                    }
                },
                object : DiffUtil.ItemCallback<MenuItem2>() {
                    // References are compared, since MenuItem2 does not override equals.
                    override fun areItemsTheSame(oldItem: MenuItem2, newItem: MenuItem2): Boolean =
                        oldItem == newItem

                    override fun areContentsTheSame(
                        oldItem: MenuItem2,
                        newItem: MenuItem2
                    ): Boolean =
                        oldItem.id == newItem.id &&
                            oldItem.labelRes == newItem.labelRes
                            && oldItem.tint == newItem.tint
                })
            adapter = this@MenuPopup.adapter
            this@MenuPopup.adapter.submitList(items)
        }
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.layout_menu_popup)

    /**
     * Examples with four items: 2 selects row 2, while 4 and -5 both become -1. The early return
     * compares the raw argument, so passing 9 while already at -1 still runs a full rebind, which
     * is how both the old and new highlighted rows get redrawn.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        if (this.selectedIndex == selectedIndex) return
        this.selectedIndex =
            if (selectedIndex in 0 until items.size) selectedIndex else -1
        adapter.notifyDataSetChanged()
    }

    override fun onCreateDismissAnimation(): Animation? {
        return AnimationSet(true).apply {
            interpolator = DecelerateInterpolator()
            // Shrinks both axes to zero around the top-right corner while fading, so the list
            // collapses toward that corner.
            addAnimation(
                getScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f)
            )
            addAnimation(getDefaultAlphaAnimation(false))
        }
    }

    override fun onCreateShowAnimation(): Animation? {
        return AnimationSet(true).apply {
            interpolator = DecelerateInterpolator()
            duration = 200
            // Grows both axes from zero out of the top-right corner over 200 ms, the reverse of
            // the dismiss scale.
            addAnimation(
                getScaleAnimation(
                    0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f
                )
            )
            addAnimation(getDefaultAlphaAnimation())
        }
    }

    fun setItems(items: List<MenuItem2>) {
        this.items = items
        adapter.submitList(items)
        // selectedIndex is left unchanged by a new list; the row at that position, if any, stays
        // highlighted.
        adapter.notifyDataSetChanged()
    }

    // The popup is as wide as the anchor view minus an 11dp inset
    override fun showPopupWindow(dropView: View) {
        // Width is set before super shows the window. Example: an anchor 400 px wide at a density
        // where 11dp converts to 33 px gives a popup 367 px wide.
        setWidth(dropView.width - DensityUtil.dpToPx(getContext(), 11f))
        super.showPopupWindow(dropView)
    }


    /**
     * Plain class without equals, so two items built from the same values are still different
     * items to the adapter's diff; tint may be null, and the diff ignores enabled.
     */
    class MenuItem2(
        val tint: Int?,
        val labelRes: Int,
        val id: Long = 0,
        val enabled: Boolean = true
    )

}
