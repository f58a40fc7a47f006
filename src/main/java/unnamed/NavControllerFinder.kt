/*
 * Reads the NavController stored under nav_controller_view_tag, whether held directly or through a
 * WeakReference; any other tag gives null.
 */
package unnamed

import android.view.View

import java.lang.ref.WeakReference

import applock.applocker.lockapps.fingerprint.lock.R

object NavControllerFinder : Lambda<NavController?>(1), Function1<View, NavController?> {

	override fun invoke(view: View): NavController? {
		val tag = view.getTag(R.id.nav_controller_view_tag)
        return when (tag){
            is WeakReference<*> -> tag.get() as NavController?
            is NavController -> tag
            else -> null
        }
    }
}
