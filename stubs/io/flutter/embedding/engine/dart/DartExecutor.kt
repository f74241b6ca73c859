// Stand-in for the Flutter embedding's DartExecutor: runs no Dart, remembers the entrypoint it
// was asked to run and owns the engine's in-process BinaryMessenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    class DartEntrypoint(val dartEntrypointLibrary: String?, val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint(null, "main")
        }
    }

    val binaryMessenger = BinaryMessenger()
    var entrypoint: DartEntrypoint? = null
        private set
    var entrypointArgs: List<String> = emptyList()
        private set
    val isExecutingDart: Boolean get() = entrypoint != null

    @JvmOverloads
    fun executeDartEntrypoint(entrypoint: DartEntrypoint, args: List<String> = emptyList()) {
        if (isExecutingDart) return // as the engine does: a running executor is not started again
        this.entrypoint = entrypoint
        entrypointArgs = args
    }
}
