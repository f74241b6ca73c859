/*
 * Defines the set of named colour roles that the UI reads, with one implementing object for each
 * theme supplying the values. Each role with no body must be provided by every implementation. A
 * role with a get() body either returns a fixed value or forwards to another role, and an
 * implementation may override it. Forwarding roles such as commonBgColorV2 and commonPageBgColor
 * read the implementation's own value on every access, so changing the base role changes them too.
 * Defaults are not stored: each read builds the Color again.
 */
package com.dorribex.core.theme

import androidx.compose.ui.graphics.Color

interface ThemeColor {
    /**
     * Each implementation must supply this flag. None of the default getters in this interface
     * read it, so a theme that sets it still gets every default unchanged unless it overrides
     * them.
     */
    val isDimmed: Boolean

    val commonRed1Color:Color;

    val commonRed1HoverColor:Color;

    val commonRed1ActiveColor:Color;

    val commonBlue1ActiveColor:Color;

    val commonBlue1Color:Color;

    val commonBlue1HoverColor:Color;
    val commonTextBlue1Color: Color
    val commonBlue2Color:Color;
    val commonBlue3Color:Color;
    val commonGreen1Color:Color;
    val commonGreen2Color:Color;
    val commonGreen3Color:Color;
    val commonYellow1Color:Color;
    val commonYellow2Color:Color;
    val commonYellow3Color:Color;
    val commonPurple1Color:Color;
    val commonPurple2Color:Color;
    val commonPurple3Color:Color;
    val commonWater1Color:Color;
    val commonWater2Color:Color;
    val commonWater3Color:Color;
    val commonOlive1Color:Color;
    val commonOlive2Color:Color;
    val commonOlive3Color:Color;
    val commonOrange1Color:Color;
    val commonOrange2Color:Color;
    val commonOrange3Color:Color;
    val commonPink1Color:Color;
    val commonPink2Color:Color;
    val commonPink3Color:Color;

    val commonRed2Color:Color;

    val commonRed3Color:Color;

    val commonStampColor:Color;
    /**
     * Only the first primary shade has a default. themePrimary2Color and themePrimary3Color must
     * be given by each implementation.
     */
    val themePrimary1Color:Color get() = Color(0xFF007FFF);

    val themePrimary2Color:Color;

    val themePrimary3Color:Color
    val commonGray1Color:Color;

    val commonGray2Color:Color;

    val commonGray3Color:Color;

    val commonGray4Color:Color;

    val commonGray5Color:Color;

    val commonGray6Color:Color;

    val themeDanger1Color:Color;

    val themeDanger2Color:Color;

    val themeDanger3Color:Color;
    /**
     * These hover and press defaults are fixed literals and are not derived from
     * themePrimary1Color or the danger roles. Overriding a base colour therefore leaves them as
     * they are unless they are overridden as well.
     */
    val themePrimaryHoverColor:Color get() = Color(0xFF389BFF);

    val themePrimaryPressColor:Color get() = Color(0xFF005DD6);

    val themeDangerHoverColor:Color get() = Color(0xFFE84611);

    val themeDangerPressColor:Color get() = Color(0xFFD33F0E);

    val themeAlipayColor:Color get() = Color(0xFF027AFF);

    val commonFgColor:Color;

    val commonFgPressColor:Color;
    val commonFgZ1Color:Color;

    val commonFgPressV2Color:Color;

    val commonFgZ2Color:Color;

    val commonBgColor:Color;
    /**
     * Returns whatever commonBgColor the implementation gives, so this role tracks the base until
     * it is overridden. commonBgZ1V2Color and commonPageBgColor work the same way with their own
     * base roles.
     */
    val commonBgColorV2: Color get() = commonBgColor
    val commonBgZ1Color: Color
    val commonBgZ1V2Color: Color get() = commonBgZ1Color
    val commonBgZ2Color:Color;
    val commonLineLightColor:Color;

    val commonLineHardColor:Color;
    /**
     * Each step of the black and white ladders keeps the same RGB and changes only alpha through
     * copy. For example, commonBlack2Color is black at alpha 0.4f, the same value
     * commonDimmingViewColor returns. The fourth white step uses 0.16f where the fourth black step
     * uses 0.18f.
     */
    val commonBlack1Color:Color get() = Color.Black;
    val commonBlack2Color:Color get() = Color.Black.copy(alpha = 0.4f);
    val commonBlack3Color:Color get() = Color.Black.copy(alpha = 0.28f);
    val commonBlack4Color:Color get() = Color.Black.copy(alpha = 0.18f);
    val commonBlack5Color:Color get() = Color.Black.copy(alpha = 0.08f);
    val commonWhite1Color:Color get() = Color.White;
    val commonWhite2Color:Color get() = Color.White.copy(alpha = 0.4f);
    val commonWhite3Color:Color get() = Color.White.copy(alpha = 0.28f);
    val commonWhite4Color:Color get() = Color.White.copy(alpha = 0.16f);
    val commonWhite5Color:Color get() = Color.White.copy(alpha = 0.08f);
    val commonPageBgColor: Color get() = commonBgColor
    val commonOverlayColor: Color
    val commonOverlayNormalColor: Color
    val commonOverlayHoverColor: Color
    val commonOverlayPressColor: Color
    val commonOverlayHoverSolidColor: Color
    val commonOverlayDisableNormalColor: Color
    val commonDimmingViewColor: Color get() = Color.Black.copy(alpha = 0.4f)
    val commonThemeBlockBgColor: Color

    val commonFrameTabBgColor: Color

    val commonFrameTabAppBgColor: Color
    val commonThemeNavBlockBgColor: Color
    val commonActionIconColor: Color
    val commonActionIconPressColor: Color
    /**
     * Follows commonActionIconColor from the implementation. commonActionIconPressColor has no tab
     * counterpart here, so pressed tab icons must be coloured from the action role directly.
     */
    val commonTabIconColor: Color get() = commonActionIconColor
    val commonLinkColor: Color

    val commonLinkPressColor: Color

    /**
     * Levels 1 to 7 each pair a base colour with a contrary colour, while level 8 declares only a
     * base. All of them are abstract.
     */
    val commonLevel1BaseColor: Color

    val commonLevel1ContraryColor: Color

    val commonLevel2BaseColor: Color

    val commonLevel2ContraryColor: Color

    val commonLevel3BaseColor: Color

    val commonLevel3ContraryColor: Color

    val commonLevel4BaseColor: Color

    val commonLevel4ContraryColor: Color

    val commonLevel5BaseColor: Color

    val commonLevel5ContraryColor: Color

    val commonLevel6BaseColor: Color

    val commonLevel6ContraryColor: Color

    val commonLevel7BaseColor: Color

    val commonLevel7ContraryColor: Color

    val commonLevel8BaseColor: Color
    val commonFloatingPanelBgColor: Color
    val commonFloatingPanelButtonBgColor: Color
    val commonFloatingPanelButtonBgPressColor: Color

    val commonCellDisabledMaskColor: Color

    val commonBackdropblurBase: Color

    val commonBackdropblurMenu: Color
    /**
     * The literal 0x45484A is an Int whose alpha byte is zero, so on its own it would be fully
     * transparent. copy(alpha = 0.9f) replaces that alpha and gives the same RGB at 90% opacity.
     * popoverBgColor repeats the same expression as a separate role.
     */
    val commonTipsBgColor: Color get() = Color(0x45484A).copy(alpha = 0.9f)

    val popoverBgColor: Color get() = Color(0x45484A).copy(alpha = 0.9f)

    val videomeetingToundbuttonBgColor: Color get() = Color.Black.copy(alpha = 0.72f)

    val phoneDailNormalButtonBgColor: Color get() = Color(0xFF15BC83)

    val phoneDailNormalButtonPressBgColor: Color get() = Color(0xFF15A977)

    val buttonSecondaryBgColor: Color
    val contactActionbarBackgroundColor: Color

    val imChatBgColor: Color
    val imChatBgZ1Color: Color
    val imChatListBgZ1Color: Color
    val imDiagonalBgColor: Color
    val imChatInputViewBgColor: Color
    val imChatAudioInputViewBgColor: Color
    val imChatAudioInputViewProgressBgColor: Color
    val imChatAudioViewBgColor: Color
    val imChatBubbleViewBorderColor: Color
    val imChatMessageBgColor: Color
    val imChatMessageOtherBgColor: Color
    val imChatMessageMoreBgColor: Color
    val imChatMessagePressBgColor: Color
    val imChatMessageOtherPressBgColor: Color
    val imChatSystemMessageBgColor: Color
    val imChatMessageDecryptionFailBgColor: Color
    val imChatReportBgColor: Color
    val imChatCardDisabledCoverBgColor: Color
    val imChatCardBgColor: Color
    val imChatNavigationBarBgColor: Color
    /**
     * The chat gradient's start and end must both come from the implementation, unlike the
     * request-money and red-envelope gradients further down, which have fixed defaults.
     */
    val imChatGradientBgColorStart: Color
    val imChatGradientBgColorEnd: Color
    val imChatMessagePinYellowColor: Color
    val imRedBagButtonTextColor: Color get() = Color(0xFF884C31)
    val imChatMessageEncryptedImagePlaceholderBgColor: Color get() = Color(0xFFD9D9D9)
    val imChatMessageImagePlaceholderBgColor: Color get() = Color(0xFFF5F5F5)
    val imChatCommonBlue1Color: Color
    val imChatAtUserTextColor: Color

    val dingInputViewBgColor: Color
    val dingUnTapCellBgColor: Color
    /**
     * The pressed shade is a fixed default while dingUnTapCellBgColor is abstract. The pressed
     * colour therefore does not follow an implementation's normal shade unless it is overridden
     * too.
     */
    val dingUnTapCellPressBgColor: Color get() = Color(0XFFE0DCC0)

    val imChatUserTagBg: Color

    val dingHomePageExpiredButtonBgColor: Color get() = Color(0XFFFEE151)
    val dingHomepageReceivedButtonBgColor: Color get() = Color(0XFFFFC01A)
    val dingHomePageExpiredButtonPressBgColor: Color get() = Color(0XFFE2C94C)

    val dingHomepageReceivedButtonPressBgColor: Color get() = Color(0XFFE3AC1A)

    /**
     * No type is written, so Kotlin infers Color from the getter. The disabled state reuses the
     * expired button's RGB literal at alpha 0.12f, so the two literals have to be edited together
     * to stay matched.
     */
    val dingHomepageExpiredButtonDisabledBgColor get() = Color(0XFFFEE151).copy(alpha = 0.12f)

    val textViewPlaceholderColor: Color get() = Color(0xFFC7C7CD)

    val groupApplyFormLogoDarkGreen: Color get() = Color(0xFF347B63)
    val formRequiredMarkColor: Color get() = Color(0XFFFF4141)

    val formErrorBgColor: Color get() = Color(0XFFFFF5F4)
    val formSelectionArrowColor: Color get() = Color(0xFFA3A4A6)

    val imChatTextMessageOtherBgColor: Color
    val imChatTextMessageOtherBgTheme2Color: Color
    val imChatTextMessageOtherPressBgTheme2Color: Color

    val imMoveToSlideActionBgColor: Color get() = Color(0xFF00B042)
    val imMoveToSlideActionPressBgColor: Color get() = Color(0xFF009036)
    val imChatAnnouncementMessageBgColor: Color
    val imChatAnnouncementMessageFontColor: Color get() = Color(0XFF191F25)
    val imChatAnnouncementMessagePressBgColor: Color
    val imChatSidebarBgColor: Color
    /**
     * Uses the same Int-literal pattern as commonTipsBgColor: the alpha byte in the literal is
     * replaced by copy. This gives 0.12f opacity normally and 0.24f when pressed.
     */
    val imChatStickBgColor: Color get() = Color(0x8895B0).copy(alpha = 0.12f)
    val imChatStickPressBgColor: Color get() = Color(0x8895B0).copy(alpha = 0.24f)
    val imPicPreviewBarBgColor: Color

    val imIpadChatBgColor: Color

    val dorribexRed:Color

    val dorribexRedBG:Color

    /**
     * Each gradient is a fixed start and end pair shared by every theme that does not override it.
     * A brush built from one role of a pair needs the matching role for its other end.
     */
    val imChatMessageRequestMoneyGradientBgColorStart: Color get() = Color(0xFF0089FF)
    val imChatMessageRequestMoneyGradientBgColorEnd: Color get() = Color(0xFF3296FA)
    val imChatMessageRedEnvelopGradientBgColorStart: Color get() = Color(0xFFFF453A)
    val imChatMessageRedEnvelopGradientBgColorEnd: Color get() = Color(0xFFFF663A)
    val imChatNameTextColor: Color get() = Color(0xFF7D8082)

    val imStickyToTopTagBgColor: Color

    /**
     * Abstract, with no default, so every theme must state its navigation bar colour explicitly.
     */
    val navBarColor: Color

    val imChatBgTheme2Color: Color

    val phoneDiscoverTeamBgColor: Color get() = Color(0xFFE6F2FE)

}
