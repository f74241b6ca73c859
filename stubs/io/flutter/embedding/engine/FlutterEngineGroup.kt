// Stand-in for the Flutter embedding's FlutterEngineGroup: creates stand-in engines that are
// marked running with the options' entrypoint, arguments and initial route.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngineGroup(context: Context) {
    class Options(val context: Context) {
        var initialRoute: String? = null
        var dartEntrypoint: DartExecutor.DartEntrypoint = DartExecutor.DartEntrypoint.createDefault()
        var dartEntrypointArgs: List<String> = emptyList()
        var automaticallyRegisterPlugins = true

        fun setInitialRoute(route: String) = apply { initialRoute = route }
        fun setDartEntrypointArgs(args: List<String>) = apply { dartEntrypointArgs = args }
        fun setAutomaticallyRegisterPlugins(value: Boolean) = apply { automaticallyRegisterPlugins = value }
    }

    fun createAndRunEngine(options: Options): FlutterEngine =
        FlutterEngine(options.initialRoute).also {
            it.dartExecutor.executeDartEntrypoint(options.dartEntrypoint, options.dartEntrypointArgs)
        }
}
