/*
 * Builds the picture selector's appearance from three sub-styles: the main selection and preview
 * settings, the title bar and the bottom navigation bar. build reads every colour, string and
 * dimension from the given context, fills each sub-style, and attaches all three to a new
 * PictureSelectorStyle only at the end.
 */
package com.dorribex.core.imageselector

import android.content.Context

import androidx.core.content.ContextCompat

import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import com.dorribex.flutter_app.R
import com.luck.picture.lib.R as PsR

/**
 * The object itself is never configured; build returns a separate new PictureSelectorStyle on each
 * call, so callers must use that return value.
 */
object DorribexImageSelectorStyle: PictureSelectorStyle() {

    /**
     * Colours and strings are resolved from context at call time, so a later change of theme or
     * locale needs another call to build.
     */
    fun build(context: Context): PictureSelectorStyle {
        val selectorStyle = PictureSelectorStyle()
        //set selectMainStyle--------------------------
        val selectMainStyle = SelectMainStyle()
        selectMainStyle.isSelectNumberStyle = true
        selectMainStyle.isPreviewSelectNumberStyle = false
        selectMainStyle.isPreviewDisplaySelectGallery = true
        // The only resource here taken from the app's own R; every other drawable, colour and
        // string comes from the picture library's resources.
        selectMainStyle.selectBackground = R.drawable.ps_dorribex_num_selector
        selectMainStyle.previewSelectBackground = PsR.drawable.ps_preview_checkbox_selector
        selectMainStyle.selectNormalBackgroundResources = PsR.drawable.ps_select_complete_normal_bg
        selectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(context, PsR.color.ps_color_53575e)
        selectMainStyle.selectNormalText = context.getString(PsR.string.ps_send)
        selectMainStyle.adapterPreviewGalleryBackgroundResource = PsR.drawable.ps_preview_gallery_bg
        // 52 dp converted to pixels for this screen's density, so the gallery items keep the same
        // physical size across devices.
        selectMainStyle.adapterPreviewGalleryItemSize =
            DensityUtil.dip2px(context, 52f)

        selectMainStyle.previewSelectText = context.getString(PsR.string.ps_select)
        selectMainStyle.previewSelectTextSize = 14
        selectMainStyle.previewSelectTextColor =
            ContextCompat.getColor(context, PsR.color.ps_color_white)
        selectMainStyle.previewSelectMarginRight = DensityUtil.dip2px(context, 6f)
        selectMainStyle.selectBackgroundResources = PsR.drawable.ps_select_complete_bg
        selectMainStyle.selectText = context.getString(PsR.string.ps_send_num)
        selectMainStyle.selectTextColor = ContextCompat.getColor(context, PsR.color.ps_color_white)
        selectMainStyle.mainListBackgroundColor = ContextCompat.getColor(context, PsR.color.ps_color_black)
        selectMainStyle.isCompleteSelectRelativeTop = true
        selectMainStyle.isPreviewSelectRelativeBottom = true
        selectMainStyle.isAdapterItemIncludeEdge = false

        //set TitleBarStyle--------------------------
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.isHideCancelButton = true
        titleBarStyle.isAlbumTitleRelativeLeft = true
        titleBarStyle.titleDrawableRightResource = PsR.drawable.ps_ic_grey_arrow
        titleBarStyle.previewTitleLeftBackResource = PsR.drawable.ps_ic_normal_back

        //set BottomNavBarStyle--------------------------
        val bottomNavBarStyle = BottomNavBarStyle()
        bottomNavBarStyle.bottomPreviewNarBarBackgroundColor =
            ContextCompat.getColor(context, PsR.color.ps_color_half_grey)
        bottomNavBarStyle.setBottomPreviewNormalText(context.getString(PsR.string.ps_preview))
        bottomNavBarStyle.setBottomPreviewNormalTextColor(
            ContextCompat.getColor(context, PsR.color.ps_color_9b)
        )
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16)
        bottomNavBarStyle.setCompleteCountTips(false)
        bottomNavBarStyle.setBottomPreviewSelectText(
            context.getString(PsR.string.ps_preview_num)
        )
        val bottomPreviewSelectTextColor = ContextCompat.getColor(context, PsR.color.ps_color_white)
        bottomNavBarStyle.setBottomPreviewSelectTextColor(
            bottomPreviewSelectTextColor
        )

        selectorStyle.titleBarStyle = titleBarStyle
        selectorStyle.bottomBarStyle = bottomNavBarStyle
        selectorStyle.selectMainStyle = selectMainStyle

        return selectorStyle
    }
}
