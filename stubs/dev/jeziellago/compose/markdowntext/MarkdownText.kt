// Stand-in for compose-markdown's MarkdownText (served by no registry here): renders headings,
// list items, **bold**, *italic* and `code` spans of the markdown as styled text.
package dev.jeziellago.compose.markdowntext

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

private val inline = Regex("""\*\*(.+?)\*\*|\*(.+?)\*|`(.+?)`""")

/**
 * Links and nested emphasis stay as literal text here, unlike the library, which renders them. For
 * example, "**a *b* c**" is bold with its inner stars shown as typed.
 */
fun markdownToAnnotatedString(markdown: String): AnnotatedString = buildAnnotatedString {
    markdown.lines().forEachIndexed { index, raw ->
        if (index > 0) append('\n')
        val heading = Regex("^(#{1,6})\\s+(.*)").find(raw)
        val line = heading?.groupValues?.get(2) ?: raw.replace(Regex("^\\s*[-*+]\\s+"), "• ")
        val start = length
        var last = 0
        inline.findAll(line).forEach { m ->
            append(line.substring(last, m.range.first))
            val (bold, italic, code) = m.destructured
            when {
                bold.isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
                italic.isNotEmpty() -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(italic) }
                else -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(code) }
            }
            last = m.range.last + 1
        }
        append(line.substring(last))
        if (heading != null) {
            // A level-1 heading gets 1.6 − 0.1 = 1.5em, and a level-6 heading gets 1.0em.
            val size = (1.6f - 0.1f * heading.groupValues[1].length).em
            addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontSize = size), start, length)
        }
    }
}

@Composable
fun MarkdownText(markdown: String, modifier: Modifier = Modifier, style: TextStyle = TextStyle.Default) {
    val text = remember(markdown) { markdownToAnnotatedString(markdown) }
    Text(text = text, modifier = modifier, style = style)
}
