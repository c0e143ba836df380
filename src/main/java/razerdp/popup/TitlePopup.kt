/*
 * Shows a title-bar popup at the top start of its anchor with a left label, a title and a right
 * label; clicks on the side labels call onLeftClick or onRightClick. Touches outside neither
 * dismiss it nor are intercepted by it, so it stays until closed in code.
 */
package razerdp.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import razerdp.basepopup.BasePopupWindow
import com.sina.VDisk.R

class TitlePopup(
    context: Context,
    private val onLeftClick: (Any) -> Unit,
    private val onRightClick: (Any) -> Unit
) :
    BasePopupWindow(context) {

    init {
        setPopupFadeEnable(false)
        setBackground(android.R.color.transparent)
        setPopupGravity(Gravity.START or Gravity.TOP)
        initListeners()
    }

    private fun initListeners() {
        setAllowDismissWhenTouchOutside(false)
        setAllowInterceptTouchEvent(false)
        findViewById<AppCompatTextView>(R.id.tvTitleBarRight).setOnClickListener {
            // Both callbacks always receive the constant 0, not the clicked view.
            onRightClick(0)
        }
        findViewById<AppCompatTextView>(R.id.tvTitleBarLeft).setOnClickListener {
            onLeftClick(0)
        }
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.layout_title_popup)

    override fun onCreateShowAnimation(): Animation? {
        return AnimationSet(true).apply {
            interpolator = DecelerateInterpolator()
            duration = 200
            // Only Y scales, from 0 to 1 around the top edge, so the bar drops down while fading
            // in over 200 ms.
            addAnimation(
                getScaleAnimation(
                    1f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f
                )
            )
            addAnimation(getDefaultAlphaAnimation())
        }
    }

    /**
     * Only the left label and the title change; the right label keeps its text from the layout.
     */
    fun setLeftAndTitleText(leftText: String, titleText: String) {
        findViewById<AppCompatTextView>(R.id.tvTitleBarLeft).text = leftText
        findViewById<AppCompatTextView>(R.id.tvTitleBarTitle).text = titleText
    }

    /**
     * null means no dismiss animation, so the bar vanishes at once.
     */
    override fun onCreateDismissAnimation(): Animation? = null
}
