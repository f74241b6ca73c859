/*
 * Builds two AlertDialogs with the RoundedDialog style, each from its own layout, and fills their
 * title and body text based on the permission involved. request builds a settings prompt for one
 * permission: cancel only dismisses, while confirm dismisses and opens the system permission page
 * through XXPermissions. topToast builds a guide panel placed near the top of the screen, with its
 * text chosen by whether the requested set includes the camera. Both return the dialog without
 * showing it, so the caller must call show().
 */
package com.dorribex.flutter_app.ui.dialog

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.hjq.permissions.XXPermissions
import com.dorribex.flutter_app.R

object PermissionDialog {

    /**
     * Texts are chosen by exact string match, and any other value, including null, gets the
     * storage texts; for example "android.permission.READ_EXTERNAL_STORAGE" gets the storage
     * title.
     */
    fun request(fragment: Fragment, permission: String?): AlertDialog {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(fragment.context, R.style.RoundedDialog)
        val view = fragment.layoutInflater.inflate(R.layout.permission_setting_dialog, null)
        builder.setView(view)
        var title = ""
        var content = ""

        when (permission) {
            "android.permission.CAMERA" -> {
                title = fragment.getString(R.string.permission_never_ask_camera_title)
                content = fragment.getString(R.string.permission_never_ask_camera_content)
            }

            "android.permission.RECORD_AUDIO" -> {
                title = fragment.getString(R.string.permission_never_ask_record_audio_title)
                content = fragment.getString(R.string.permission_never_ask_record_audio_content)
            }

            else -> {
                title = fragment.getString(R.string.permission_never_ask_storage_title)
                content = fragment.getString(R.string.permission_never_ask_storage_content)
            }
        }
        // Every view lookup uses a safe call, so a layout without one of these ids leaves that
        // text or button unset instead of throwing.
        val title_tv = view.findViewById<TextView>(R.id.permission_setting_dialog_title)
        title_tv?.text = title
        val content_tv = view.findViewById<TextView>(R.id.permission_setting_dialog_content)
        content_tv?.text = content
        val dialog = builder.create()
        val window = dialog.window!!
        // A transparent window background means only the inflated layout's own background is drawn
        // behind the content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val close_btn = view.findViewById<TextView>(R.id.permission_setting_cancel_btn)
        close_btn?.setOnClickListener {
            dialog.dismiss()
        }
        val confirm_btn = view.findViewById<TextView>(R.id.permission_setting_confirm_btn)
        // The dialog is dismissed before the settings page opens for the same permission string
        // passed to request; requireContext throws if the fragment is detached when the button is
        // clicked.
        confirm_btn?.setOnClickListener {
            dialog.dismiss()
            XXPermissions.startPermissionActivity(fragment.requireContext(), permission)
        }
        return dialog
    }

    /**
     * The camera texts are used when any entry equals "android.permission.CAMERA", and the storage
     * texts otherwise; for example, an empty array or [RECORD_AUDIO] gets the storage texts.
     */
    fun topToast(fragment: Fragment, permissionArray: Array<String>): AlertDialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(fragment.context, R.style.RoundedDialog)
        val view = fragment.layoutInflater.inflate(R.layout.permission_request_guide, null)
        builder.setView(view)
        var title = ""
        var content = ""
        if (permissionArray.toMutableList().contains("android.permission.CAMERA")) {
            title = fragment.getString(R.string.permission_toast_camera_title)
            content = fragment.getString(R.string.permission_toast_camera_content)
        } else {
            title = fragment.getString(R.string.permission_toast_storage_title)
            content = fragment.getString(R.string.permission_toast_storage_content)
        }

        val title_tv = view.findViewById<TextView>(R.id.permission_request_guide_title)
        title_tv?.text = title
        val content_tv = view.findViewById<TextView>(R.id.permission_request_guide_content)
        content_tv?.text = content
        val dialog = builder.create()
        // This is called while the dialog is still unshown, because window features must be
        // requested before the content is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val wlp = window.attributes
        // With TOP gravity, y is a pixel offset from the top edge, so the panel sits horizontally
        // centred, 20 px below the top.
        wlp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        wlp.y = 20
        wlp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        wlp.y = 20
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The changed attributes are assigned back so the window applies the new gravity and
        // offset.
        window.attributes = wlp
        return dialog
    }
}
