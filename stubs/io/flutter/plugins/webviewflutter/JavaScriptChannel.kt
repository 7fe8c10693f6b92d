// Stand-in for the WebView plug-in's JavaScript channel: it hands each message to its Dart side.
package io.flutter.plugins.webviewflutter

import io.flutter.plugin.common.MethodChannel

class JavaScriptChannel(@JvmField val channel: MethodChannel, @JvmField val name: String) {
    companion object {
        @JvmStatic
        fun postMessage(channel: JavaScriptChannel?, message: String?) {
            channel?.channel?.invokeMethod(channel.name, message)
        }
    }
}
