/*
 * Builds Flutter engines from one shared FlutterEngineGroup and caches each as a
 * FlutterEngineProxy, keyed by the path extracted from its initial route, so each path gets at
 * most one engine. Every proxy receives the same event bus and app environment. All map changes
 * happen under one lock, and removal takes a proxy out of the map before shutting it down and
 * destroying its engine.
 */
package com.dorribex.core.flt

import android.content.Context
import android.util.Log
import com.dorribex.core.eventbus.EventBus
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.utils.UriUtils
import io.flutter.embedding.engine.FlutterEngineGroup
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FlutterEngineManager(
	private val context: Context,
	private val eventBus: EventBus,
	private val appEnvironment: AppEnvironment) {
	companion object {
		private const val TAG = "FlutterEngineManager"
	}

	private val engineGroup = FlutterEngineGroup(context)

	/**
	 * Routes that extract to the same path share one proxy.
	 */
	private val engineProxies = mutableMapOf<String, FlutterEngineProxy>()
	private val lock = ReentrantLock()

	// 预热 Flutter 引擎
	fun warmUp(context: Context): FlutterEngineProxy {

		// Creates, or returns the cached, engine for "/nav" running the main entrypoint.
		return createEngineProxy(context, entrypoint = "main", initialRoute = "/nav")
	}

	fun createEngineProxy(
		context: Context,
		entrypoint: String = "main",
		libraryURI: String? = null,
		initialRoute: String,
	): FlutterEngineProxy {
		lock.withLock {
			val routePath = UriUtils.extractPathFromUrl(initialRoute)

			// A cached proxy is returned as is, so this call's initialRoute and options have no
			// effect on it.
			return engineProxies[routePath] ?: run {
				val newEngineOptions: FlutterEngineGroup.Options =
					FlutterEngineGroup.Options(context).apply {
						setInitialRoute(initialRoute)
						// Hands the app environment value to Dart as a dart-define argument.
						setDartEntrypointArgs(listOf("--dart-define", "APP_ENV=${appEnvironment.appEnv.value}"))
						setAutomaticallyRegisterPlugins(true)
					}

				val engine = engineGroup.createAndRunEngine(newEngineOptions) // 创建第一个引擎会进行预热

				// Starts the default entrypoint only if the engine is not already running Dart, so
				// Dart is not launched twice.
				if (!engine.dartExecutor.isExecutingDart) {
					engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
				}
				FlutterEngineProxy(
					context,
					engine,
					eventBus,
					appEnvironment
				).also {
					engineProxies[routePath] = it
				}
			}
		}
	}

	// 获取指定路由的引擎
	fun getEngineProxy(route: String): FlutterEngineProxy? {
		lock.withLock {
			// Keyed by extracted path, as in createEngineProxy and removeEngineProxy.
			return engineProxies[UriUtils.extractPathFromUrl(route)]
		}
	}

	// 移除并销毁指定路由的引擎
	fun removeEngineProxy(initialRoute: String) {
		val route = UriUtils.extractPathFromUrl(initialRoute)
		lock.withLock {
			engineProxies.remove(route)?.also {
				// Removed before destroying, so lookups never return a dead engine; unknown routes
				// are ignored. The proxy's bus subscriptions and channel handlers go with it.
				it.shutdown()
				it.engine.destroy()
			}
		}
	}

	// 清理所有引擎代理的资源
	fun cleanupAllProxies() {
		lock.withLock {
			// Each proxy is cleaned up before its engine is destroyed; the map is emptied
			// afterwards.
			engineProxies.values.forEach { it.cleanup(); it.engine.destroy() }
			engineProxies.clear()
		}
	}

	fun shutdownAllEngines() {
		lock.withLock {
			Log.i(TAG, "Shutting down all Flutter engines")
			engineProxies.forEach { (route, proxy) ->
				Log.i(TAG, "Shutting down engine proxy for route: $route")
				proxy.shutdown()
				proxy.engine.destroy()
			}
			engineProxies.clear()
			Log.i(TAG, "All Flutter engines have been shut down")
		}
	}

	operator fun invoke(method: String, data: Any?) {
		// Sends the method and data to every cached proxy; does nothing when the map is empty.
		engineProxies.forEach { (_, proxy) ->
			proxy.invokeMethod(method, data)
		}
	}

}
