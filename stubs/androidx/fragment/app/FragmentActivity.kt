// Stand-in for Jetpack's FragmentActivity.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class FragmentActivity : ComponentActivity()
