/*
 * Posted by ModifyPasswordActivity 1000 ms after a mismatched PIN confirmation; empties the PIN
 * field and restores the confirm prompt.
 */
package applock.password.fingerprint.activity

import applock.applocker.lockapps.fingerprint.lock.R

import kotlinx.android.synthetic.main.activity_lock.*

class PinResetTask(private val activity: ModifyPasswordActivity) : Runnable {
    override fun run() {
        activity.keyguard_pin_view.clearPin()
        activity.guideTextView.setCurrentText(activity.getString(R.string.confirm_pin))
    }
}
