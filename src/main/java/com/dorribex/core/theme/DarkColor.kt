/*
 * Supplies the dark-theme palette by giving every ThemeColor property a fixed Compose Color. Some
 * properties are stored vals, set once when the object is built. Others are getters that rebuild
 * their Color on each read. Many tiers are not written out but made from a base hue with
 * Color.copy(alpha = ...), which keeps the RGB and sets a new opacity. Stored vals that read other
 * stored vals rely on Kotlin initializing them top to bottom. One ready instance is kept in the
 * companion object for callers to share.
 */
package com.dorribex.core.theme

import androidx.compose.ui.graphics.Color

class DarkColor : ThemeColor {
    override val isDimmed: Boolean = true

    /**
     * The four white levels fall in opacity from 0.8 to 0.5, 0.4 and 0.2, so level 1 shows the
     * most white over a dark background.
     */
    override val commonLevel1BaseColor: Color = Color.White.copy(alpha = 0.8f)
    override val commonLevel2BaseColor: Color = Color.White.copy(alpha = 0.5f)
    override val commonLevel3BaseColor: Color = Color.White.copy(alpha = 0.4f)
    override val commonLevel4BaseColor: Color = Color.White.copy(alpha = 0.2f)
    override val commonGray1Color: Color = Color(0xFF8F8F8F)
    override val commonGray2Color: Color = Color(0xFF636366)
    override val commonGray3Color: Color = Color(0xFF4A4A4A)
    override val commonGray4Color: Color = Color(0xFF383838)
    override val commonGray5Color: Color = Color(0xFF2B2B2B)
    override val commonGray6Color: Color = Color(0xFF1C1C1E)

    override val commonBlue1Color = Color(0xFF007FFF)
    override val commonBlue1HoverColor = Color(0xFF389BFF)
    override val commonBlue1ActiveColor = Color(0xFF005DD6)
    /**
     * The derived tiers read commonBlue1Color while the object is being built, so they must stay
     * below it. Moved above it, they would read the property before it is set and would not get
     * the intended blue. At alpha 0.48, about 122 of 255, tier 2 keeps the RGB 0x007FFF at roughly
     * half opacity.
     */
    override val commonBlue2Color = commonBlue1Color.copy(alpha = 0.48f)
    override val commonBlue3Color = commonBlue1Color.copy(alpha = 0.12f)

    override val commonRed1Color = Color(0xFFFF5E2B)
    override val commonRed1HoverColor = Color(0xFFFF6F3A)
    override val commonRed1ActiveColor = Color(0xFFDB2B00)
    override val commonRed2Color = commonRed1Color.copy(alpha = 0.48f)
    /**
     * Red tier 3 uses 0.16, while blue tier 3 above uses 0.12, so the third tiers are not uniform
     * across hues.
     */
    override val commonRed3Color: Color = commonRed1Color.copy(alpha = 0.16f)

    override val commonOrange1Color: Color = Color(0xFFFF9B00)
    override val commonOrange2Color: Color = commonOrange1Color.copy(alpha = 0.48f)
    override val commonOrange3Color: Color = commonOrange1Color.copy(alpha = 0.16f)

    override val commonGreen1Color = Color(0xFF00AE4B)
    override val commonGreen2Color = commonGreen1Color.copy(alpha = 0.48f)
    override val commonGreen3Color = commonGreen1Color.copy(alpha = 0.16f)

    override val commonYellow1Color: Color = Color(0xFFEDC300)
    override val commonYellow2Color: Color = commonYellow1Color.copy(alpha = 0.48f)
    override val commonYellow3Color: Color = commonYellow1Color.copy(alpha = 0.16f)

    override val commonPurple1Color = Color(0xFFB463CC)
    override val commonPurple2Color = commonPurple1Color.copy(alpha = 0.48f)
    override val commonPurple3Color = commonPurple1Color.copy(alpha = 0.16f)

    override val commonWater1Color: Color = Color(0xFF0097E3)
    override val commonWater2Color: Color = commonWater1Color.copy(alpha = 0.48f)
    override val commonWater3Color: Color = commonWater1Color.copy(alpha = 0.16f)

    override val commonPink1Color: Color = Color(0xFFE34986)
    override val commonPink2Color: Color = commonPink1Color.copy(alpha = 0.48f)
    override val commonPink3Color: Color = commonPink1Color.copy(alpha = 0.16f)

    override val commonOlive1Color: Color = Color(0xFF6F8F05)
    override val commonOlive2Color: Color = commonOlive1Color.copy(alpha = 0.48f)
    override val commonOlive3Color: Color = commonOlive1Color.copy(alpha = 0.16f)

    override val commonFgColor: Color = Color(0xFF18191B)
    override val commonFgZ1Color: Color = Color(0xFF1C1D1F)
    override val commonFgZ2Color: Color = Color(0xFF595959)
    override val commonFgPressColor: Color = Color(0xFF232425)
    /**
     * Aliases the pressed foreground, so both properties hold the same value.
     */
    override val commonFgPressV2Color: Color = commonFgPressColor

    override val commonBgColor: Color = Color(0xFF111213)
    override val commonFrameTabBgColor: Color = Color(0xFF161616)
    override val commonFrameTabAppBgColor: Color = Color(0xFF242424)
    /**
     * The Z1 and Z2 backgrounds reuse the foreground values declared above. The same top-to-bottom
     * order applies here.
     */
    override val commonBgZ1Color: Color = commonFgZ1Color
    override val commonBgZ2Color: Color = commonFgZ2Color
    override val commonLinkColor = Color(0xFF3E88D6)
    override val commonLinkPressColor: Color = commonLinkColor.copy(alpha = 0.4f)
    /**
     * Both line colors share the RGB 0x7E868E and differ only in opacity, 0.18 for hard and 0.1
     * for light.
     */
    override val commonLineHardColor = Color(0xFF7E868E).copy(alpha = 0.18f)
    override val commonLineLightColor = Color(0xFF7E868E).copy(alpha = 0.1f)


    /**
     * From here many members are getters, not stored vals. Compose Color is a value class over a
     * packed Long, so each read recomputes the value and allocates no object. Declaration order
     * does not matter for these getters, because they run only after construction has finished.
     */
    override val commonActionIconColor: Color
        get() = Color.White.copy(alpha = 0.8f)

    override val commonActionIconPressColor: Color
        get() = Color.White.copy(alpha = 0.4f)


    override val commonOverlayColor: Color
        get() = Color.Black.copy(alpha = 0.16f)

    override val commonOverlayDisableNormalColor: Color
        get() = Color.Black.copy(alpha = 0.24f)

    override val commonOverlayHoverColor: Color
        get() = Color(0xFF7E868E).copy(alpha = 0.16f)

    override val commonOverlayHoverSolidColor: Color
        get() = Color(0xFF2F2F2F)

    override val commonOverlayPressColor: Color
        get() = Color.White.copy(alpha = 0.08f)

    override val commonOverlayNormalColor: Color
        get() = Color.White.copy(alpha = 0.16f)

    override val commonCellDisabledMaskColor: Color
        get() = Color.Black.copy(alpha = 0.56f)

    /**
     * As a getter, this always returns whatever commonFgZ1Color holds, so the floating panel
     * matches the Z1 foreground.
     */
    override val commonFloatingPanelBgColor: Color
        get() = commonFgZ1Color

    override val commonFloatingPanelButtonBgColor: Color
        get() = Color(0xFF27282B)

    override val commonFloatingPanelButtonBgPressColor: Color
        get() = Color(0xFF2D2D30)

    override val commonStampColor: Color
        get() = Color.White.copy(alpha = 0.03f)

    override val imChatCardBgColor: Color
        get() = Color(0xFF202328)

    override val imChatAtUserTextColor: Color
        get() = Color.White.copy(alpha = 0.8f)

    override val imChatBubbleViewBorderColor: Color
        get() = Color.White.copy(alpha = 0.16f)

    override val imChatInputViewBgColor: Color
        get() = Color.White.copy(alpha = 0.16f)

    override val imChatAudioInputViewBgColor: Color
        get() = Color.White.copy(alpha = 0.16f)

    override val imChatAudioInputViewProgressBgColor: Color
        get() = Color.White.copy(alpha = 0.24f)

    override val imChatAudioViewBgColor: Color
        get() = Color.White.copy(alpha = 0.16f)

    override val imChatMessageBgColor: Color
        get() = Color(0xFF173254)

    override val imChatMessagePressBgColor: Color
        get() = Color(0xFF294261)

    override val imChatMessageDecryptionFailBgColor: Color
        get() = Color(0xFF351C19)

    /**
     * Color.copy replaces the alpha and does not multiply it. The opaque 0xFF292929 therefore ends
     * at exactly 0.72 opacity.
     */
    override val imChatSystemMessageBgColor: Color
        get() = Color(0xFF292929).copy(alpha = 0.72f)

    override val imChatCardDisabledCoverBgColor: Color
        get() = Color.Black.copy(alpha = 0.48f)

    /**
     * This is declared here because the getter just below returns it. Since that is a getter, it
     * would also work if this val were declared later.
     */
    override val commonTextBlue1Color: Color = Color(0xFF47A9FF)

    override val imChatCommonBlue1Color: Color
        get() = commonTextBlue1Color

    override val imChatAnnouncementMessageBgColor: Color = Color(0xFF1E1E1E)

    override val imChatAnnouncementMessagePressBgColor: Color = Color(0xFFE0DCC0)

    override val imChatMessageMoreBgColor: Color = Color(0xFF2C2D2F)

    override val imChatUserTagBg: Color = Color(0xFF1E1E1E).copy(alpha = 0.72f)

    /**
     * This reuses commonBgColor, which is set much earlier in the class, so the chat background
     * matches the common background.
     */
    override val imChatBgColor: Color = commonBgColor

    override val imChatBgZ1Color: Color = Color(0xFF151617)

    override val imChatListBgZ1Color: Color = Color(0xFF151617)

    override val imChatNavigationBarBgColor: Color = Color.Black

    override val imIpadChatBgColor: Color = Color.Black

    override val imChatGradientBgColorStart: Color = Color.Black

    override val imChatGradientBgColorEnd: Color = Color.Black

    override val imStickyToTopTagBgColor: Color = Color(0xFF3296FA).copy(alpha = 0.28f)

    override val imPicPreviewBarBgColor: Color = Color.Black

    override val imChatMessageOtherBgColor: Color = Color(0xFF202328)

    override val imChatTextMessageOtherBgColor: Color = Color(0xFF202328)

    override val imChatTextMessageOtherBgTheme2Color: Color = Color(0xFF202328)

    override val imChatTextMessageOtherPressBgTheme2Color: Color = Color(0xFF2C3038)

    override val imChatBgTheme2Color:     Color = Color(0xFF111213)

    override val imChatMessagePinYellowColor: Color = Color.White.copy(alpha = 0.08f)

    override val imChatSidebarBgColor: Color = Color(0xFF08090C)

    override val imDiagonalBgColor: Color = Color.Black.copy(alpha = 0.16f)

    override val imChatReportBgColor: Color = Color(0xFF2F3035)

    override val dingInputViewBgColor: Color = Color.White.copy(alpha = 0.08f)

    override val dingUnTapCellBgColor: Color = Color(0xFF43402B)

    override val contactActionbarBackgroundColor: Color = Color(0xFF313232)

    override val themeDanger1Color: Color = Color(0xFFFF5219)

    /**
     * The danger tiers follow the same base-plus-alpha pattern, here at 0.48 and 0.12 of
     * 0xFFFF5219.
     */
    override val themeDanger2Color = themeDanger1Color.copy(alpha = 0.48f)

    override val themeDanger3Color: Color = themeDanger1Color.copy(alpha = 0.12f)

    override val commonThemeBlockBgColor = Color(0xFF00427A)

    override val commonThemeNavBlockBgColor = commonThemeBlockBgColor

    /**
     * This is built from commonBlue1Color with the same 0.48 alpha as commonBlue2Color, so the two
     * hold equal values. Primary 3 uses 0.16, while blue 3 uses 0.12.
     */
    override val themePrimary2Color = commonBlue1Color.copy(alpha = 0.48f)

    override val themePrimary3Color: Color = commonBlue1Color.copy(alpha = 0.16f)
    /**
     * Black at alpha 0 is fully transparent, so the secondary button gets no filled background.
     */
    override val buttonSecondaryBgColor: Color
        get() = Color.Black.copy(alpha = 0F)

    override val commonBackdropblurMenu: Color

        get() = Color(0xFF202124).copy(alpha = 0.88f)

    override val commonBackdropblurBase: Color

        get() = Color(0xFF24282C).copy(alpha = 0.88f)

    override val popoverBgColor: Color

        get() = Color(0xFF45484A).copy(alpha = 0.9f)

    /**
     * Levels 5 and 6 both return commonLineHardColor, 0x7E868E at 0.18, so they look the same.
     * Level 8 returns the plain background.
     */
    override val commonLevel5BaseColor: Color

        get() = commonLineHardColor

    override val commonLevel6BaseColor: Color

        get() = commonLineHardColor

    override val commonLevel7BaseColor: Color

        get() = Color(0xFFA4B4CB).copy(alpha = 0.16f)

    override val commonLevel8BaseColor: Color

        get() = commonBgColor

    /**
     * Level 1 is the opaque 0xFF111F2C. Levels 2 to 7 copy it at opacities falling from 0.56 to
     * 0.08. For example, level 4 is the same RGB at 0.28, about 71 of 255.
     */
    override val commonLevel1ContraryColor: Color
        get() = Color(0xFF111F2C)

    override val commonLevel2ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.56f)

    override val commonLevel3ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.4f)

    override val commonLevel4ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.28f)

    override val commonLevel5ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.16f)

    override val commonLevel6ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.12f)

    override val commonLevel7ContraryColor: Color
        get() = commonLevel1ContraryColor.copy(alpha = 0.08f)

    override val dorribexRed: Color
        get() = Color(0xFFCF5659)

    override val dorribexRedBG: Color
        get() = Color(0xFFFF4747).copy(alpha = 0.1f)

    override val navBarColor: Color
        get() = Color(0xFF242424)

    override val imChatMessageOtherPressBgColor: Color
        get() = Color(0xFF2C3038)

    companion object {
        // This instance is made when the companion is first used and is reused from then on. The
        // constructor is still public, so other instances can also be made, each with its own
        // equal values.
        val shared = DarkColor()
    }
}
