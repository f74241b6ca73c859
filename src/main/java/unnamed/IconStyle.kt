package unnamed

/**
 * NONE gives an explicit value for no icon, beside three icon sources.
 */
enum class IconStyle {

    EMOJI,  //emoji
    LINK,   //url
    FONTAWESOME, //fontAwesome
    NONE //no Icon
}
