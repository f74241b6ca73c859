// Stand-in for StfalconImageViewer (served by no registry here): a full-screen dialog with a
// ViewPager2 of the images, loaded by the caller's loader, an optional overlay view on top, and
// listeners for page changes and dismissal.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Builds the pager and dialog only when show() runs, reading every Builder option at that moment.
 * Each page is a plain FIT_CENTER ImageView with no zoom, unlike the library's pages, which can be
 * pinch-zoomed.
 */
class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {
    fun interface ImageLoader<T> {
        fun loadImage(imageView: ImageView, image: T)
    }

    private var dialog: Dialog? = null
    var currentPosition = builder.startPosition
        private set

    fun show(): StfalconImageViewer<T> {
        val context = builder.context
        val pager = ViewPager2(context).apply {
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }) {}
                override fun getItemCount() = builder.images.size
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                    builder.imageLoader.loadImage(holder.itemView as ImageView, builder.images[position])
            }
            setCurrentItem(builder.startPosition, false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position == currentPosition) return
                    currentPosition = position
                    builder.imageChangeListener?.invoke(position)
                }
            })
        }
        val root = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager, FrameLayout.LayoutParams(-1, -1))
            builder.overlayView?.let { addView(it, FrameLayout.LayoutParams(-1, -1)) }
        }
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(root)
            // No swipe gesture is handled here. The flag only decides whether the back key cancels
            // the dialog, while the library uses it to allow dismissal by swiping the image away.
            setCancelable(builder.swipeToDismiss)
            if (!builder.hiddenStatusBar) window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setOnDismissListener { builder.dismissListener?.invoke() }
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    class Builder<T>(val context: Context, val images: List<T>, val imageLoader: ImageLoader<T>) {
        internal var startPosition = 0
        internal var overlayView: View? = null
        internal var swipeToDismiss = true
        internal var hiddenStatusBar = true
        internal var imageChangeListener: ((Int) -> Unit)? = null
        internal var dismissListener: (() -> Unit)? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }
        fun withOverlayView(view: View?) = apply { overlayView = view }
        fun allowSwipeToDismiss(value: Boolean) = apply { swipeToDismiss = value }
        fun withHiddenStatusBar(value: Boolean) = apply { hiddenStatusBar = value }
        fun withImageChangeListener(listener: (Int) -> Unit) = apply { imageChangeListener = listener }
        fun withDismissListener(listener: () -> Unit) = apply { dismissListener = listener }
        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).show()
    }
}
