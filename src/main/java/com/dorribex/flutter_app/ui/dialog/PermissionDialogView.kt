/*
 * Shows the permission_setting_dialog layout inside a Compose Dialog through AndroidView, always
 * with the record-audio title and content. Visibility belongs to the caller: a dismiss request and
 * the cancel button call onDismiss, and the confirm button calls onConfirm. Neither button closes
 * anything itself, so the caller must stop emitting this composable.
 */
package com.dorribex.flutter_app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dorribex.flutter_app.R

@Composable
fun CustomPermissionDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val context = LocalContext.current
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        AndroidView(
            factory = remember(onDismiss, onConfirm) {
                { ctx: Context ->
                    val view =
                        View.inflate(
                            ctx,
                            R.layout.permission_setting_dialog,
                            null,
                        )
                    // Safe calls mean that a missing id leaves that view untouched instead of
                    // throwing.
                    view
                        .findViewById<TextView>(R.id.permission_setting_dialog_title)
                        ?.apply {
                            text =
                                ctx.getString(
                                    R.string.permission_never_ask_record_audio_title,
                                )
                        }
                    view
                        .findViewById<TextView>(
                            R.id.permission_setting_dialog_content,
                        )?.apply {
                            text =
                                ctx.getString(
                                    R.string.permission_never_ask_record_audio_content,
                                )
                        }
                    view
                        .findViewById<TextView>(
                            R.id.permission_setting_cancel_btn,
                        )?.setOnClickListener {
                            onDismiss()
                        }
                    view
                        .findViewById<TextView>(
                            R.id.permission_setting_confirm_btn,
                        )?.setOnClickListener {
                            onConfirm()
                        }
                    // The inflated view is returned as the content that AndroidView hosts.
                    view
                }
            },
        )
    }
}
