/*
 * Hosts a Flutter screen inside Compose, using an engine proxy that a Koin-provided
 * FlutterEngineManager creates for the given route. On first composition, the AndroidView factory
 * builds a FlutterView and wraps the proxy's engine in a FlutterViewEngine. It attaches that
 * engine to MainActivity and to the view, then saves it in state. Leaving composition only
 * detaches the engine. The proxy is removed from the manager only when the current back stack
 * entry's lifecycle reports ON_DESTROY.
 */
package com.dorribex.flutter_app.ui.components.flutter

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import com.dorribex.core.flt.FlutterEngineManager
import com.dorribex.flutter_app.MainActivity
import io.flutter.embedding.android.FlutterView
import org.koin.compose.currentKoinScope
import timber.log.Timber
import unnamed.FlutterViewEngine

@Composable
fun FlutterView(
    modifier: Modifier = Modifier,
    route: String = "/"
) {
    val scope = currentKoinScope()
    // The manager is fetched again only when the Koin scope changes.
    val flutterManager = remember(scope) { scope.get<FlutterEngineManager>() }
    val context = LocalContext.current

    // 创建引擎代理
    val engineProxy = remember { flutterManager.createEngineProxy(context, initialRoute = route) }
    val mainActivity = context as MainActivity?
    val navBackStackEntry = mainActivity?.navController?.getNavController()?.currentBackStackEntry
    // If mainActivity is null, lifecycle is null, so no observer is added and the factory logs
    // instead of attaching.
    val lifecycle = navBackStackEntry?.lifecycle

    // 保持对FlutterViewEngine的引用
    val flutterViewEngine = remember { mutableStateOf<FlutterViewEngine?>(null) }

    // 监听生命周期变化
    LaunchedEffect(lifecycle) {
        lifecycle?.addObserver(object : androidx.lifecycle.LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: androidx.lifecycle.Lifecycle.Event) {
                when (event) {
                    // Of the events handled here, only this one removes the proxy for this route.
                    // If no engine was saved, the proxy stays registered.
                    androidx.lifecycle.Lifecycle.Event.ON_DESTROY -> {
                        println("Page $route really destroyed")
                        // 只有在页面真正被销毁时才移除引擎
                        flutterViewEngine.value?.let { engine ->
                            try {
                                // Detaching comes first, so if it throws, removeEngineProxy is
                                // skipped and only the error is logged.
                                engine.detach()
                                flutterManager.removeEngineProxy(route)
                            } catch (e: Exception) {
                                Log.e("FlutterView", "Error in ON_DESTROY: ${e.message}")
                            }
                        }
                    }
                    androidx.lifecycle.Lifecycle.Event.ON_PAUSE -> {
                        println("Page $route paused - keeping view attached")
                        // 过渡页面暂停时不做任何处理，保持视图
                    }
                    androidx.lifecycle.Lifecycle.Event.ON_RESUME -> {
                        println("Page $route resumed")
                        // 页面重新恢复时不需要额外操作
                    }
                    else -> {}
                }
            }
        })
    }

    // The key engineProxy is remembered once, so onDispose runs only when this composable leaves
    // composition.
    DisposableEffect(engineProxy) {
        onDispose {
            println("dispose flutter view")
            // 不要在dispose时移除引擎，只是分离
            try {
                // The proxy stays registered in the manager here; the ON_DESTROY branch above
                // handles removal.
                flutterViewEngine.value?.detach()
            } catch (e: Exception) {
                Log.e("FlutterView", "Error detaching FlutterView: ${e.message}")
            }
        }
    }

    // The factory runs once per view instance. The update block runs on recomposition and
    // re-dispatches the root window insets when they exist.
    AndroidView(
        factory = { ctx ->
            // 创建Flutter视图
            val flutterView = FlutterView(ctx)

            try {
                // 使用engineProxy创建FlutterViewEngine
                val engineFlutterViewEngine = FlutterViewEngine(engineProxy.engine)
                // The engine is saved only after both attach calls succeed. A failure leaves the
                // state null, so the dispose and ON_DESTROY handlers have nothing to detach.
                if (mainActivity != null) {
                    engineFlutterViewEngine.attachToActivity(mainActivity)
                    engineFlutterViewEngine.attach(mainActivity, flutterView)
                    flutterViewEngine.value = engineFlutterViewEngine // 保存引用
                } else {
                    // The unattached FlutterView is still returned and shown.
                    Timber.tag("FlutterView").e("Activity is null, cannot attach FlutterView")
                }
            } catch (e: Exception) {
                Log.e("FlutterView", "Error attaching FlutterView: ${e.message}")
            }

            flutterView
        },
        modifier = modifier,
        update = { view ->
            try {
                // 根视图的insets存在时才分发
                ViewCompat.getRootWindowInsets(view.rootView)?.let { insets ->
                    ViewCompat.dispatchApplyWindowInsets(view, insets)
                }
            } catch (e: Exception) {
                Log.e("FlutterView", "Error in update: ${e.message}")
            }
        }
    )
}
