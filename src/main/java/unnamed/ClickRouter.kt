/*
 * One click listener shared by two screens: the action code picks the branch, and owner is cast to
 * that screen's activity type. Pairing a code with the wrong owner throws ClassCastException.
 */
package unnamed

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.ModifyPasswordActivity
import applock.password.fingerprint.activity.PermissionActivity
import applock.password.fingerprint.view.KeyguardPinView
import kotlinx.android.synthetic.main.activity_lock.*

/**
 * 0: ModifyPasswordActivity's switch between PIN and pattern; 1: PermissionActivity's usage row.
 */
class ClickRouter(private val action: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (action == 0) {
            val activity = owner as ModifyPasswordActivity
            // The label names the input the next click switches to; a pending first entry is dropped.
            if (activity.keyguard_pin_view.visibility == View.VISIBLE) {
                activity.switchToPattern(true)
                activity.findViewById<TextView>(R.id.switchView).setText(R.string.pin)
                activity.guideTextView.setCurrentText(activity.getString(R.string.set_pattern))
                activity.lockPatternView.clearPattern()
            } else {
                activity.switchToPin(true)
                activity.findViewById<TextView>(R.id.switchView).setText(R.string.pattern)
                activity.guideTextView.setCurrentText(activity.getString(R.string.set_pin))
                activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).clearPin()
            }
            activity.pendingInput = ""
        } else {
            val activity = owner as PermissionActivity
            EventTracker.logEvent("requestUsage")
            // The exception is only printed, so a device without this settings screen does not
            // crash, and the polling below still starts.
            try {
                activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Polls until usage access is granted, then brings the permission screen back.
            activity.handler.postDelayed(activity.usageCheckTask, 100L)
        }
    }
}
