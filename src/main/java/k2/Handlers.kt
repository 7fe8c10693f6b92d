package k2

import io.flutter.plugin.common.MethodChannel

/** A pending Dart call and its [b] result. */
class a_2(@JvmField val b: MethodChannel.Result)

/** A plug-in that reports errors to Dart over [m]. */
class l_2(@JvmField val m: MethodChannel?)
