/*
 * Posted by ModifyPasswordActivity 1000 ms after a mismatched pattern confirmation; clears the
 * drawn pattern and restores the confirm prompt.
 */
package applock.password.fingerprint.activity

import applock.applocker.lockapps.fingerprint.lock.R

import kotlinx.android.synthetic.main.activity_lock.*

class PatternResetTask(private val activity: ModifyPasswordActivity) : Runnable {
    override fun run() {
        activity.lockPatternView.clearPattern()
        activity.guideTextView.setText(activity.getString(R.string.confirm_pattern))
    }
}
