/*
 * Suspending AppViewModel extension that passes the given URI unchanged to navigateToURL.
 */
package com.dorribex.flutter_app.ui.screens

import android.net.Uri
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel

suspend fun AppViewModel.openTemplateUrl(uri: Uri) {
    this.navigateToURL(uri)
}
