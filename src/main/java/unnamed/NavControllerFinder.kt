package unnamed

import android.view.View

import java.lang.ref.WeakReference

import applock.applocker.lockapps.fingerprint.lock.R
import kotlin.Function1 as SingleArgFunction

object NavControllerFinder : Lambda<NavController?>(1), SingleArgFunction<View, NavController?> {

	override fun invoke(view: View): NavController? {
		// The tag may hold the controller directly or through a WeakReference. A cleared reference
		// or any other tag gives null.
		val panic = view.getTag(R.id.nav_controller_view_tag)
        return when (panic){
            is WeakReference<*> -> panic.get() as NavController?
            is NavController -> panic
            else -> null
        }
    }
}
