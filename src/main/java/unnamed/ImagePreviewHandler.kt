/*
 * Opens a full-screen, swipeable image gallery for a web message that carries image URLs and a
 * start index. handle checks the params and creates a new overlay view. It fills the overlay with
 * the title and page counter for the first image, then shows the viewer on the main thread. Each
 * page change refreshes the overlay through updatePageContent, and closing the viewer removes the
 * overlay from its parent.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import com.dorribex.core.webview.handlers.ImageOperateView
import com.dorribex.models.JsonData
import com.dorribex.models.asInt
import com.dorribex.models.asStringList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImagePreviewHandler (
    @SuppressLint("StaticFieldLeak")
    var context: Context
): WebMessageHandler() {

    /**
     * 占位 含文档标题以及分页
     */
    private var overlayView: ImageOperateView? = null

    override suspend fun handle(params: JsonData): Any {
        // 初始化占位
        overlayView = ImageOperateView(context)


        // A missing key or a value of the wrong JSON type throws before any UI is built.
        val paramsMap = (params as? JsonData.JsonMap)?.value ?: throw IllegalArgumentException("Invalid params")
        val urlsArray = paramsMap["urls"] as? JsonData.JsonArray ?: throw IllegalArgumentException("Invalid params")
        val urls = urlsArray.asStringList() ?: emptyList()
        val positionNumber = paramsMap["position"] as? JsonData.JsonNumber ?: throw IllegalArgumentException("Invalid params")
        val position = positionNumber.asInt() ?: 0
        // With three URLs, only 0 to 2 pass, and an empty list rejects every position.
        if (position !in urls.indices) throw IllegalArgumentException("Invalid params")

        //更新起始页内容
        updatePageContent(urls, position)

        withContext(Dispatchers.Main) {
            StfalconImageViewer.Builder<String>(context, urls) { view, image ->
                Glide.with(view).load(image).into(view)
            }
                .allowSwipeToDismiss(true)
                .withOverlayView(overlayView)
                .withHiddenStatusBar(false)
                .withImageChangeListener { position ->
                    updatePageContent(urls, position)
                }.withDismissListener {
                    overlayView?.let { view ->
                        if (view.parent != null) {
                            val parent = view.parent as ViewGroup
                            parent.removeView(view)
                        }

                    }

                }
                .withStartPosition(position)
                .show()
        }


        // Returns as soon as the viewer is shown, not when the user closes it.
        return true
    }

    /**
     * 更新分页控件和文档标题
     */
    private fun updatePageContent(imageUrls: List<String>, position: Int) {
        val imageUrl = imageUrls.getOrNull(position) ?: return
        // The counter is 1-based, so position 2 of five URLs shows "3 / 5".
        overlayView?.updatePagingContent(imageUrl, "${position+1} / ${imageUrls.size}")
    }
}
