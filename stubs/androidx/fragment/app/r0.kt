// Stand-in for Jetpack's FragmentActivity.
package androidx.fragment.app

open class r0 : c.o()
