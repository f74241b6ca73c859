/*
 * Enumerates the block kinds. Each constant's value string equals its own name, e.g. TEXT("TEXT").
 */
package unnamed

/**
 * BlockAssets parses strings with valueOf, which matches constant names rather than value. That
 * works only while the two stay identical.
 */
enum class BlockType(val value: String) {
    TEXT("TEXT"),
    TODO_LIST("TODO_LIST"),
    TODO_LIST_PRO("TODO_LIST_PRO"),
    HEADER_H1("HEADER_H1"),
    HEADER_H2("HEADER_H2"),
    HEADER_H3("HEADER_H3"),
    HEADER_H4("HEADER_H4"),
    TOGGLE_HEADER_H1("TOGGLE_HEADER_H1"),
    TOGGLE_HEADER_H2("TOGGLE_HEADER_H2"),
    TOGGLE_HEADER_H3("TOGGLE_HEADER_H3"),
    TOGGLE_HEADER_H4("TOGGLE_HEADER_H4"),
    PAGE("PAGE"),
    DIVIDER("DIVIDER"),
    BULLET_LIST("BULLET_LIST"),
    ENUM_LIST("ENUM_LIST"),
    TOGGLE_LIST("TOGGLE_LIST"),
    QUOTE("QUOTE"),
    CALLOUT("CALLOUT"),
    CODE("CODE"),
    IMAGE("IMAGE"),
    VIDEO("VIDEO"),
    AUDIO("AUDIO"),
    FILE("FILE"),
    EMBED("EMBED"),
    BOOKMARK("BOOKMARK")
}
