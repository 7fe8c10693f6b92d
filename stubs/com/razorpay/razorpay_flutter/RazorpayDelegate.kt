// Stand-in for the Razorpay plug-in's delegate. It is no payment service: it never reports a payment by itself, and only passes on what checkout hands it.
package com.razorpay.razorpay_flutter

import io.flutter.plugin.common.MethodChannel

class RazorpayDelegate {
    @JvmField
    var pendingResult: MethodChannel.Result? = null

    companion object {
        /** Answers the delegate's pending Dart call with [text], once. */
        @JvmStatic
        fun reply(delegate: RazorpayDelegate?, text: String?) {
            val result = delegate?.pendingResult ?: return
            delegate.pendingResult = null
            result.success(text)
        }
    }
}
