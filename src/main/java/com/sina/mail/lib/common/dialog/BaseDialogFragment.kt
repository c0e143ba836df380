/*
 * Base for dialog fragments that keeps a string tag in the fragment's arguments and passes cancel
 * and dismiss events on to optional lambdas. A nested Builder subclass copies its tag and any set
 * listeners onto a fragment through applyTo. applyRoundedBackground gives subclasses a rounded,
 * elevated window background.
 */
package com.sina.mail.lib.common.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.sina.VDisk.R

abstract class BaseDialogFragment : AppCompatDialogFragment() {

    companion object {
        private const val KEY_F_TAG = "fTag"
    }

    protected fun setFragmentTag(fTag: String) {
        getRequestArgs().putString(KEY_F_TAG, fTag)
    }

    /**
     * Returns an empty string when no tag was set. Reading the tag also creates the arguments
     * bundle if the fragment had none.
     */
    fun getFragmentTag(): String = getRequestArgs().getString(KEY_F_TAG, "")

    /**
     * These are plain fields, not kept in the arguments bundle, so a fragment the system recreates
     * starts with no listeners.
     */
    private var dismissListener: ((BaseDialogFragment) -> Unit)? = null
    private var cancelListener: ((BaseDialogFragment) -> Unit)? = null

    fun getDismissListener() = dismissListener

    /**
     * Returns the existing arguments, or creates and installs an empty bundle, so setFragmentTag
     * always writes into the fragment's own arguments. Installing a new bundle is only allowed
     * before the fragment's state is saved.
     */
    fun getRequestArgs(): Bundle =
        arguments
            ?: Bundle().apply {
                arguments = this
            }

    /**
     * Runs the cancel listener after the base handling. A cancelled dialog is also dismissed, so
     * it reaches both listeners.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.invoke(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke(this)
    }

    /**
     * Rejects an empty tag at construction, because an empty string is also what getFragmentTag
     * returns for an untagged fragment.
     */
    abstract class Builder<T : BaseDialogFragment>(private val fragmentTag: String) {

        init {
            require(fragmentTag.isNotEmpty()) { "fTag cannot be empty" }
        }

        /**
         * Subclasses may override this to set more options. Listeners are copied only when
         * non-null, so otherwise the fragment keeps the ones it already has.
         */
        open fun applyTo(context: Context, fragment: T) {
            fragment.setFragmentTag(fragmentTag)
            dismissListener?.let { fragment.setDismissListener(it) }
            cancelListener?.let { fragment.setCancelListener(it) }
        }

        fun getFragmentTag() = fragmentTag

        private var dismissListener: ((BaseDialogFragment) -> Unit)? = null
        private var cancelListener: ((BaseDialogFragment) -> Unit)? = null

    }

    fun setCancelListener(listener: ((BaseDialogFragment) -> Unit)?) {
        cancelListener = listener
    }

    fun setDismissListener(listener: ((BaseDialogFragment) -> Unit)?) {
        dismissListener = listener
    }

    /**
     * Needs an attached context, since requireContext throws otherwise. The elevation overlay lets
     * the surface colour shift with elevation under themes that enable it. If the dialog has no
     * window yet, nothing is set.
     */
    protected fun applyRoundedBackground(dialog: Dialog) {
        val shapeDrawable = MaterialShapeDrawable()

        val radius = requireContext().resources.getDimension(R.dimen.dialogCornerRadius)

        val shapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setAllCorners(CornerFamily.ROUNDED, radius)
            .build()

        val colorStateList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.colorSurface
        )

        shapeDrawable.fillColor = colorStateList
        shapeDrawable.shapeAppearanceModel = shapeAppearanceModel
        shapeDrawable.initializeElevationOverlay(context)
        shapeDrawable.elevation =
            requireContext().resources.getDimension(R.dimen.elevation_large)
        dialog.window?.setBackgroundDrawable(shapeDrawable)
    }
}
