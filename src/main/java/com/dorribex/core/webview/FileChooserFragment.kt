/*
 * Runs one file-pick round trip. The caller stores an intent and a callback through
 * openFileChooser, and the fragment launches the picker on its next resume. The result becomes a
 * one-element Uri array or null, and the fragment then removes itself.
 */
package com.dorribex.core.webview

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class FileChooserFragment : Fragment() {

    private var fileCallback: ((Array<Uri>?) -> Unit)? = null
    private var pendingIntent: Intent? = null
    /**
     * Stops a second launch when a later resume happens, such as the resume that follows returning
     * from the picker.
     */
    private var launched = false

    /**
     * Registration happens while the fragment is constructed, because the result API needs it
     * before the fragment starts.
     */
    private val filePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data

            fileCallback?.invoke(
                if (result.resultCode == android.app.Activity.RESULT_OK && uri != null) {
                    arrayOf(uri)
                } else {
                    null
                },
            )

            fileCallback = null

            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

    fun openFileChooser(intent: Intent, callback: (Array<Uri>?) -> Unit) {
        fileCallback = callback
        pendingIntent = intent
        launched = false
    }

    override fun onResume() {
        super.onResume()

        if (!launched) {
            pendingIntent?.let {
                launched = true

                filePickerLauncher.launch(it)
            }
        }
    }

    companion object {

        fun newInstance(): FileChooserFragment = FileChooserFragment()
    }
}
