/*
 * Applies the chosen launcher icon by enabling one activity alias and disabling the others, moves
 * the tick marks to match, and logs the choice. Every click sets all three aliases, so exactly one
 * ends up enabled.
 */
package unnamed

import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FakeAppIconActivity

/**
 * FakeAppIconActivity's rows: 0 keeps the default launcher alias, 1 the clock alias. The chosen
 * alias is enabled, the other two disabled, and the tick moves to the chosen row.
 */
class ActivityClickListener(private val activity: FakeAppIconActivity, private val icon: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any value other than 0 selects the clock alias.
        val chosen = if (icon == 0) "default" else "clock"
        for (alias in listOf("default", "calculator", "clock")) {
            // DONT_KILL_APP keeps the running process alive while the launcher entry changes.
            activity.packageManager.setComponentEnabledSetting(
                ComponentName(activity, "applock.password.fingerprint.$alias"),
                if (alias == chosen) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
        activity.findViewById<ImageView>(R.id.defaultSelectView).visibility = if (icon == 0) View.VISIBLE else View.INVISIBLE
        // The calculator alias is never chosen here, so its tick is always hidden.
        activity.findViewById<ImageView>(R.id.calculatorSelectView).visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.clockSelectView).visibility = if (icon == 0) View.INVISIBLE else View.VISIBLE
        // The event records which alias was enabled.
        EventTracker.logEventWithParams("FakeIcon", mapOf(Pair("icon", chosen)))
    }
}
