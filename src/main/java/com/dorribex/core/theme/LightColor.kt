/*
 * Supplies a fixed light palette of Compose colors through the ThemeColor interface. Every
 * property is set once when the instance is built and never changes afterwards. Most tiers are
 * made from one opaque base color by replacing its alpha with copy, so that one hue yields several
 * strengths, such as 1.0, 0.48 and 0.12. A few properties read earlier properties, so the order of
 * declaration matters for them. The companion object holds one shared instance for callers to
 * reuse.
 */
package com.dorribex.core.theme

import androidx.compose.ui.graphics.Color

class LightColor : ThemeColor {

    /**
     * Starts false and can only be set from inside this class; nothing in this class sets it, so
     * on this palette it always reads false.
     */
    override var isDimmed: Boolean = false
        private set

    // region Level1-Level4, Contrary1-Contrary7
    override val commonLevel1BaseColor: Color = Color(0xFF171A1D)
    /**
     * Level2 to Level4 keep the Level1 near-black RGB and replace only its alpha; for example, 0.6
     * times 255 gives an alpha byte of about 153 (0x99) over the same channels.
     */
    override val commonLevel2BaseColor: Color = Color(0xFF171A1D).copy(alpha = 0.6f)
    override val commonLevel3BaseColor: Color = Color(0xFF171A1D).copy(alpha = 0.4f)
    override val commonLevel4BaseColor: Color = Color(0xFF171A1D).copy(alpha = 0.24f)

    /**
     * The contrary ladder mirrors the base ladder in white, with seven steps: opaque, then alpha
     * falling from 0.72 down to 0.12.
     */
    override val commonLevel1ContraryColor: Color = Color(0xFFFFFFFF)
    override val commonLevel2ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.72f)
    override val commonLevel3ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.56f)
    override val commonLevel4ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.40f)
    override val commonLevel5ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.28f)
    override val commonLevel6ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.16f)
    override val commonLevel7ContraryColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.12f)
    // endregion

    // region Gray1-Gray6
    override val commonGray1Color: Color = Color(0xFF878F95)
    /**
     * The gray channel values rise from 0x87 to 0xF1 across Gray1 to Gray6, so each step is
     * lighter than the one before, and all are opaque.
     */
    override val commonGray2Color: Color = Color(0xFFA9AEB3)
    override val commonGray3Color: Color = Color(0xFFC3C7CA)
    override val commonGray4Color: Color = Color(0xFFCFD2D5)
    override val commonGray5Color: Color = Color(0xFFE5E6E8)
    override val commonGray6Color: Color = Color(0xFFF1F2F3)
    // endregion

    // region Primary(Blue1)
    override val commonBlue1Color: Color = Color(0xFF007FFF)
    /**
     * The hover color has higher channels than Blue1, which makes it lighter, and the active color
     * has lower channels, which makes it darker; the red group below follows the same light-hover
     * and dark-active order.
     */
    override val commonBlue1HoverColor: Color = Color(0xFF389BFF)
    override val commonBlue1ActiveColor: Color = Color(0xFF005DD6)
    /**
     * Blue2 and Blue3 are Blue1 at 48% and 12% alpha; orange, green, yellow, purple, water, pink
     * and olive repeat this 1.0, 0.48, 0.12 pattern.
     */
    override val commonBlue2Color: Color = Color(0xFF007FFF).copy(alpha = 0.48f)
    override val commonBlue3Color: Color = Color(0xFF007FFF).copy(alpha = 0.12f)
    // endregion

    // region Danger(Red1)
    override val commonRed1Color: Color = Color(0xFFFF5219)
    override val commonRed1HoverColor: Color = Color(0xFFFF642B)
    override val commonRed1ActiveColor: Color = Color(0xFFE41100)
    override val commonRed2Color: Color = Color(0xFFFF5219).copy(alpha = 0.48f)
    override val commonRed3Color: Color = Color(0xFFFF5219).copy(alpha = 0.12f)
    // endregion

    // region Orange1
    override val commonOrange1Color: Color = Color(0xFFFF9200)
    override val commonOrange2Color: Color = Color(0xFFFF9200).copy(alpha = 0.48f)
    override val commonOrange3Color: Color = Color(0xFFFF9200).copy(alpha = 0.12f)
    // endregion

    // region Green1
    override val commonGreen1Color: Color = Color(0xFF00B042)
    override val commonGreen2Color: Color = Color(0xFF00B042).copy(alpha = 0.48f)
    override val commonGreen3Color: Color = Color(0xFF00B042).copy(alpha = 0.12f)
    // endregion

    // region Yellow1
    override val commonYellow1Color: Color = Color(0xFFF4C800)
    override val commonYellow2Color: Color = Color(0xFFF4C800).copy(alpha = 0.48f)
    override val commonYellow3Color: Color = Color(0xFFF4C800).copy(alpha = 0.12f)
    // endregion

    // region Purple1
    override val commonPurple1Color: Color = Color(0xFFB963D3)
    override val commonPurple2Color: Color = Color(0xFFB963D3).copy(alpha = 0.48f)
    override val commonPurple3Color: Color = Color(0xFFB963D3).copy(alpha = 0.12f)
    // endregion

    // region Water1
    override val commonWater1Color: Color = Color(0xFF5AC8FA)
    override val commonWater2Color: Color = Color(0xFF5AC8FA).copy(alpha = 0.48f)
    override val commonWater3Color: Color = Color(0xFF5AC8FA).copy(alpha = 0.12f)
    // endregion

    // region Pink1
    override val commonPink1Color: Color = Color(0xFFEC4589)
    override val commonPink2Color: Color = Color(0xFFEC4589).copy(alpha = 0.48f)
    override val commonPink3Color: Color = Color(0xFFEC4589).copy(alpha = 0.12f)
    // endregion

    // region Olive1
    override val commonOlive1Color: Color = Color(0xFF6F9200)
    override val commonOlive2Color: Color = Color(0xFF6F9200).copy(alpha = 0.48f)
    override val commonOlive3Color: Color = Color(0xFF6F9200).copy(alpha = 0.12f)
    // endregion

    // region 文字
    override val commonFgColor: Color = Color(0xFFFFFFFF)
    /**
     * Every foreground tier here is opaque white except the two press variants, which are the
     * slightly darker 0xF6F6F6.
     */
    override val commonFgZ1Color: Color = Color(0xFFFFFFFF)
    override val commonFgZ2Color: Color = Color(0xFFFFFFFF)
    override val commonFgPressColor: Color = Color(0xFFF6F6F6)
    override val commonFgPressV2Color: Color = Color(0xFFF6F6F6)
    // endregion

    // region 背景色
    override val commonBgColor: Color = Color(0xFFF2F2F6)
    /**
     * Gives the same value as commonBgColor but as its own literal, so changing one does not
     * change the other.
     */
    override val commonFrameTabBgColor: Color = Color(0xFFF2F2F6)
    override val commonFrameTabAppBgColor: Color = Color(0xFFFFFFFF)
    override val commonBgZ1Color: Color = Color(0xFFFFFFFF)
    override val commonBgZ2Color: Color = Color(0xFFFFFFFF)
    // endregion

    // region 超链接
    override val commonLinkColor: Color = Color(0xFF317ED0)
    /**
     * The press state reuses the link RGB at 40% alpha, so it appears as a faded link over
     * whatever lies beneath it.
     */
    override val commonLinkPressColor: Color = Color(0xFF317ED0).copy(alpha = 0.4f)
    // endregion

    // region 线条
    override val commonLineHardColor: Color = Color(0xFF7E868E).copy(alpha = 0.24f)
    override val commonLineLightColor: Color = Color(0xFF7E868E).copy(alpha = 0.16f)
    // endregion

    // region Level5-Level8
    override val commonLevel5BaseColor: Color = commonLineHardColor
    override val commonLevel6BaseColor: Color = commonLineHardColor
    /**
     * Matches commonLineLightColor's value, but is written as a separate literal instead of a
     * reference to it.
     */
    override val commonLevel7BaseColor: Color = Color(0xFF7E868E).copy(alpha = 0.16f)
    /**
     * Reads commonBgColor, which is declared earlier, so Level8 always equals the page background.
     */
    override val commonLevel8BaseColor: Color = commonBgColor
    // endregion

    // region 行为图标区域

    /********************** 行为图标区域 ******************************/
    override val commonActionIconColor: Color = Color(0xFF171A1D)
    override val commonActionIconPressColor: Color = Color(0xFF171A1D).copy(alpha = 0.4f)
    // endregion

    // region 图片覆盖层

    /********************** 图片覆盖层 ******************************/
    override val commonOverlayColor: Color = Color(0xFF000000).copy(alpha = 0.16f)
    /**
     * These are alpha layers meant to be drawn over content, except the hover-solid value, which
     * is opaque and so hides whatever lies beneath.
     */
    override val commonOverlayDisableNormalColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.8f)
    override val commonOverlayHoverColor: Color = Color(0xFF7E868E).copy(alpha = 0.16f)
    override val commonOverlayHoverSolidColor: Color = Color(0xFFEBEBEB)
    override val commonOverlayPressColor: Color = Color(0xFF7E868E).copy(alpha = 0.08f)
    override val commonOverlayNormalColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.4f)
    override val commonCellDisabledMaskColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.72f)
    // endregion

    // region 浮动面板

    /********************** 浮动面板 ******************************/
    override val commonFloatingPanelBgColor: Color = Color(0xFFF6F6F6)
    override val commonFloatingPanelButtonBgColor: Color = Color(0xFFFFFFFF)
    /**
     * Uses the same dark base at 12% alpha as imChatBubbleViewBorderColor, but each is written as
     * its own literal.
     */
    override val commonFloatingPanelButtonBgPressColor: Color = Color(0xFF111F2C).copy(alpha = 0.12f)
    // endregion

    // region 印记

    /********************** 印记 ******************************/
    override val commonStampColor: Color = Color(0xFF171A1D).copy(alpha = 0.03f)
    // endregion

    /***************** chat 聊天背景色 *******************/
    override val imChatCardBgColor: Color = Color(0xFFFFFFFF)
    override val imChatAtUserTextColor: Color = Color(0xFFFFFFFF)
    override val imChatBubbleViewBorderColor: Color = Color(0xFF111F2C).copy(alpha = 0.12f)

    // 输入框
    override val imChatInputViewBgColor: Color = Color(0xFFFFFFFF)
    override val imChatAudioInputViewBgColor: Color = Color(0xFFFFFFFF)
    /**
     * Reads commonLevel4BaseColor, which is declared earlier, so this progress background stays
     * the near-black at 24% alpha and follows any change to that tier.
     */
    override val imChatAudioInputViewProgressBgColor: Color = commonLevel4BaseColor
    override val imChatAudioViewBgColor: Color = Color(0xFFF6F6F6)

    override val imChatMessageBgColor: Color = Color(0xFFC9E7FF)
    /**
     * The press background is a slightly darker version of imChatMessageBgColor: every channel is
     * lower by about 10.
     */
    override val imChatMessagePressBgColor: Color = Color(0xFFBFDDF5)
    override val imChatMessageDecryptionFailBgColor: Color = Color(0xFFFFEDED)

    override val imChatSystemMessageBgColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.56f)
    override val imChatCardDisabledCoverBgColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.4f)
    /**
     * Both of these repeat the Blue1 literal on their own, so they do not follow changes to
     * commonBlue1Color.
     */
    override val commonTextBlue1Color: Color = Color(0xFF007FFF)
    override val imChatCommonBlue1Color: Color = Color(0xFF007FFF)
    override val imChatAnnouncementMessageBgColor: Color = Color(0xFFFCEDD9)
    /**
     * The press color has lower channels than the announcement background, which makes it a darker
     * version of it.
     */
    override val imChatAnnouncementMessagePressBgColor: Color = Color(0xFFE8DAC7)
    override val imChatMessageMoreBgColor: Color = Color(0xFFFFFFFF)
    override val imChatUserTagBg: Color = Color(0xFFFFFFFF).copy(alpha = 0.72f)

    override val imChatBgColor: Color = Color(0xFFF1F2F3)
    override val imChatBgZ1Color: Color = Color(0xFFFFFFFF)
    override val imChatListBgZ1Color: Color = Color(0xFFFFFFFF)
    override val imChatNavigationBarBgColor: Color = Color(0xFFEEF1F2)
    override val imIpadChatBgColor: Color = Color(0xFFFFFFFF)
    /**
     * The two gradient stops run from an opaque light gray at the start to opaque white at the
     * end.
     */
    override val imChatGradientBgColorStart: Color = Color(0xFFE7E9E9)
    override val imChatGradientBgColorEnd: Color = Color(0xFFFFFFFF)


    // 置顶tag标签
    override val imStickyToTopTagBgColor: Color = Color(0xFF2D84FA).copy(alpha = 0.24f)
    // 图片预览底部bar
    override val imPicPreviewBarBgColor: Color = Color(0xFFFFFFFF).copy(alpha = 0.9f)
    /**
     * The two "other" message backgrounds share one opaque value, while the Theme2 variant
     * switches to white with an 0xF6F6F6 press color.
     */
    override val imChatMessageOtherBgColor: Color = Color(0xFFF2F4F8)
    override val imChatTextMessageOtherBgColor: Color = Color(0xFFF2F4F8)
    override val imChatTextMessageOtherBgTheme2Color: Color = Color(0xFFFFFFFF)
    override val imChatTextMessageOtherPressBgTheme2Color: Color = Color(0xFFF6F6F6)
    override val imChatBgTheme2Color: Color = Color(0xFFF1F2F3)


    /**
     * The value is a blue base at 6% alpha, whatever the name suggests.
     */
    override val imChatMessagePinYellowColor: Color = Color(0xFF0089FF).copy(alpha = 0.06f)
    override val imChatSidebarBgColor: Color = Color(0xFFEBEBEB)
    override val imDiagonalBgColor: Color = Color(0xFF005DD6).copy(alpha = 0.4f)
    override val imChatReportBgColor: Color = Color(0xFFF2F4F8)



    override val dingInputViewBgColor: Color = Color(0xFFFFFFFF)
    override val dingUnTapCellBgColor: Color = Color(0xFFFCF7D7)
    override val contactActionbarBackgroundColor: Color = Color(0xFFFAFAFA)

    /**
     * These danger tiers hold the same values as the red ladder, 0xFF5219 at 1.0, 0.48 and 0.12,
     * written as separate literals.
     */
    override val themeDanger1Color: Color = Color(0xFFFF5219)
    override val themeDanger2Color: Color = Color(0xFFFF5219).copy(alpha = 0.48f)
    override val themeDanger3Color: Color = Color(0xFFFF5219).copy(alpha = 0.12f)

    override val commonThemeBlockBgColor: Color = Color(0xFF0089FF)
    /**
     * Reads commonThemeBlockBgColor, which is declared on the line above, so the navigation block
     * always matches it.
     */
    override val commonThemeNavBlockBgColor: Color = commonThemeBlockBgColor

    /** -------------------- primary2 ------------------ */
    override val themePrimary2Color: Color = Color(0xFF007FFF).copy(alpha = 0.48f)
    override val themePrimary3Color: Color = Color(0xFF007FFF).copy(alpha = 0.12f)

    override val buttonSecondaryBgColor: Color = Color(0xFFFFFFFF)

    override val commonBackdropblurMenu: Color = Color(0xFFFFFFFF).copy(alpha = 0.88f)
    /**
     * Both blur tints are 88% alpha, so some of the content behind them shows through.
     */
    override val commonBackdropblurBase: Color = Color(0xFFEEF0F4).copy(alpha = 0.88f)
    override val imChatMessageOtherPressBgColor: Color = Color(0xFFE7E9EE)

    /**
     * The single positional argument to copy is alpha, so this is the dark gray at 90% opacity.
     */
    override val popoverBgColor: Color = Color(0xFF45484A).copy(0.9f)

    override val dorribexRed: Color = Color(0xFFCF5659)
    /**
     * This is a separate red base at 10% alpha; it is not derived from dorribexRed.
     */
    override val dorribexRedBG: Color = Color(0xFFFF4747).copy(0.1f)
    override val navBarColor: Color = Color(0xFFF8F8F8)

    companion object {
        // A single instance created with the companion object; the constructor is still public, so
        // building LightColor elsewhere gives separate instances with equal color values.
        val shared = LightColor()
    }
}
