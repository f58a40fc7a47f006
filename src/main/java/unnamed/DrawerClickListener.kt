/*
 * Handles a drawer click by offering the app's store page through the system share chooser, and
 * logs the share.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import applock.applocker.lockapps.fingerprint.lock.R

/**
 * The drawer's share row (2): sends a share intent with a link to this app.
 */
class DrawerClickListener(private val action: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any other action code does nothing.
        if (action != 2) return
        // requireContext throws if the fragment is no longer attached.
        val context = fragment.requireContext()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        // The link is built from the running package name, so it follows the installed application
        // id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.packageName)
        EventTracker.logEvent("share")
        // The chooser makes the user pick a target on each share.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
    }
}
