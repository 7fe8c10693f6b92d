// Stand-in for the Flutter embedding's FlutterActivity: it creates the engine and lets the app configure it.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always makes a new engine; Flutter can also reuse a cached one.
        val engine = FlutterEngine()
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    /** The app registers its channels here; the real embedding also registers plug-ins. */
    open fun configureFlutterEngine(engineValue: FlutterEngine) {}
}
