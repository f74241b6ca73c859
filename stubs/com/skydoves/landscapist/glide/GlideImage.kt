// Stand-in for landscapist's GlideImage (served by no registry here): loads the model with Glide
// into a bitmap and shows it with the options' alignment and scale.
package com.skydoves.landscapist.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.skydoves.landscapist.ImageOptions

@Composable
fun GlideImage(
    imageModel: () -> Any?,
    modifier: Modifier = Modifier,
    imageOptions: ImageOptions = ImageOptions(),
) {
    val context = LocalContext.current
    val model = imageModel()
    var bitmap by remember(model) { mutableStateOf<Bitmap?>(null) }
    DisposableEffect(model) {
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap = resource
            }
            override fun onLoadCleared(placeholder: Drawable?) {
                bitmap = null
            }
        }
        Glide.with(context).asBitmap().load(model).into(target)
        onDispose { Glide.with(context).clear(target) }
    }
    Box(modifier) {
        bitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = imageOptions.contentDescription,
                alignment = imageOptions.alignment,
                contentScale = imageOptions.contentScale,
            )
        }
    }
}
