/*
 * Shows a bottom sheet of quick-add options and sends each choice to its own flow. Recording opens
 * the voice-record route and passes the current route as its source. Camera checks permission,
 * makes a temporary content Uri, and launches the camera to write to it. Photo opens a gallery
 * picker limited to one image. Both camera and photo then navigate to the same photo-result route
 * with a URL-encoded Uri. Page adds a query parameter to the environment's new-page URL and hands
 * it to the view model.
 */
package com.dorribex.flutter_app.ui.screens.quickadd

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.navigation.NavHostController
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dorribex.core.imageselector.GlideEngine
import com.dorribex.core.imageselector.ImageSelectorPermissionListener
import com.dorribex.core.imageselector.DorribexImageSelectorStyle
import com.dorribex.extensions.findActivity
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.flutter_app.ui.viewmodels.AppViewModel
import com.dorribex.flutter_app.ui.viewmodels.LocalColorViewModel
import com.dorribex.utils.FileProviderUtils
import java.io.File
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.stream.Collectors
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import com.dorribex.flutter_app.navigation.LocalNavController

/** 模态快捷添加面板。 */
@Composable
fun NavigableQuickAddSheet(
    appViewModel: AppViewModel,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded false, the sheet can rest at partial height before it is fully
    // expanded.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    )
    val colorViewModel = LocalColorViewModel.current
    // The theme color is collected as state, so the sheet background recomposes when the theme
    // changes.
    val themeColor by colorViewModel.currentThemeColor.collectAsState()

    ModalBottomSheet(
        onDismiss,
        sheetState = sheetState,
        containerColor = themeColor.commonBgZ1Color
    ) {
        QuickAddSheetContent(
            appViewModel = appViewModel,
            controller = LocalNavController.current,
        )
    }
}

/**
 * 快捷添加选项内容。
 *
 * @param controller 用于拍照结果等路由跳转。
 */
@Composable
fun QuickAddSheetContent(
    appViewModel: AppViewModel,
    controller: NavHostController? = null,
    environment: AppEnvironment = koinInject(),
) {
    // Every navigation below uses controller?., so with a null controller the recording, camera
    // and photo options open nothing.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // 用 rememberSaveable 持有拍照目标 Uri。
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }

    // The callback reads the target from cameraUri, not from the launch argument. That is why the
    // Uri is saved with rememberSaveable: it survives activity recreation while the camera app is
    // in front.
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success && cameraUri != null) {
            // 跳转到识别结果页。
            val encodedUri = URLEncoder.encode(
                cameraUri.toString(), StandardCharsets.UTF_8.name()
            )
            // Encoding turns the Uri's ':' and '/' into %3A and %2F, so the whole Uri arrives as
            // the single uri query value.
            controller?.navigate("ai/photo-result?uri=$encodedUri")
        } else {
            // On failure or cancel the saved Uri is cleared, so a later result cannot use a stale
            // target.
            cameraUri = null
        }
    }

    // Only a granted result continues to the camera. A denial ends the flow without feedback.
    val requestCameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            val uri = createImageUri(context)
            // cameraUri must be set before launch, because the result callback reads it.
            cameraUri = uri
            takePictureLauncher.launch(uri)
        }
    }

    InputOptionsScreen(
        onAction = { optionType ->
            when (optionType) {
                InputOptionType.RECORDING -> {
                    // 将当前路由作为来源传给录音页。
                    val from: String? = controller?.currentDestination?.route
                    controller?.navigate("quick-add/voice-record?source=$from")
                }

                InputOptionType.CAMERA -> {
                    // When permission is already granted, the prompt is skipped. Both paths run
                    // the same create, assign and launch steps.
                    if (ContextCompat.checkSelfPermission(
                            context, Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val uri = createImageUri(context)
                        cameraUri = uri
                        takePictureLauncher.launch(uri)
                    } else {
                        requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }

                InputOptionType.PHOTO -> {
                    // 选择图片后跳转到识别结果页。
                    val activity = context.findActivity()
                    // The denial listener captures this variable and resets it to null after
                    // hiding a showing dialog.
                    var dialog: AlertDialog? = null
                    PictureSelector.create(activity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine)
                        .setSelectorUIStyle(DorribexImageSelectorStyle.build(context))
                        .setPermissionsInterceptListener(
                            ImageSelectorPermissionListener(
                                dialog
                            )
                        )
                        .setPermissionDeniedListener { _, _, _, onCall ->
                            dialog?.let {
                                if (it.isShowing) {
                                    it.hide()
                                    dialog = null
                                }
                            }
                            // Passes false back through the callback the selector supplied for the
                            // denied case.
                            onCall!!.onCall(false)
                        }
                        .setMaxSelectNum(1)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            // The picker is capped at one image by setMaxSelectNum(1), and first()
                            // relies on the list holding at least one item.
                            override fun onResult(result: ArrayList<LocalMedia>) {
                                // 将选中图片的路径转换为文件 Uri
                                val uri = result.stream()
                                    .map {
                                        // FileProviderUtils resolves each item's path to a
                                        // filesystem path.
                                        val path = FileProviderUtils.getRealFilePath(
                                            context, it.path.toUri()
                                        )
                                        // Unlike the camera branch, which produces a content Uri,
                                        // this branch produces a file Uri.
                                        Uri.fromFile(File(path))
                                    }
                                    .collect(Collectors.toList())
                                    .first()
                                // Encoded as the camera branch does, so a name with # or spaces survives the route.
                                controller?.navigate("ai/photo-result?uri=${URLEncoder.encode(uri.toString(), StandardCharsets.UTF_8.name())}")
                            }

                            // Cancelling the picker does nothing, and the sheet stays as it was.
                            override fun onCancel() {}
                        })
                }

                InputOptionType.PAGE -> {
                    val environment: AppEnvironment = environment
                    // appendQueryParameter encodes the value, so jsMethod is added as
                    // page%2Fquickly%2Fcreate. It is joined with '&' if the base URL already has a
                    // query.
                    val uri = environment.dorribexNewPageUrl.toUri().buildUpon()
                        .appendQueryParameter("jsMethod", "page/quickly/create").build()
                    // Runs in the composition's coroutine scope, so the launch is cancelled if
                    // this content leaves the composition.
                    scope.launch { appViewModel.navigateToURL(uri) }
                }
            }
        },
        onDismiss = { controller?.popBackStack() },
    )
}

/** 创建用于相机拍照的临时图片 Uri */
fun createImageUri(context: Context): Uri {
    // createTempFile puts generated characters between the prefix and suffix, for example
    // take_photo_<digits>.jpg, in the app's external files directory. If that directory is null,
    // Java uses the default temp directory.
    val imageFile = File.createTempFile(
        "take_photo_",
        ".jpg",
        context.getExternalFilesDir(null)
    )
    // The authority is the package name plus ".provider". It must match a FileProvider declared
    // for the app, and the content Uri it returns is what the camera app writes to.
    return FileProvider.getUriForFile(
        context,
        "${context.packageName}.provider",
        imageFile
    )
}
