package plugins

import io.flutter.plugin.common.MethodChannel

/** A pending Dart call and its [result]. */
class PendingCall(@JvmField val result: MethodChannel.Result)

/** A plug-in that reports errors to Dart over [channel]. */
class ErrorReportingPlugin(@JvmField val channel: MethodChannel?)
