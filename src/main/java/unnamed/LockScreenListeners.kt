package unnamed

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView

/**
 * The PIN pad of the lock screen: the stored PIN removes the lock screen through the service; a
 * wrong one shows the error and clears a second later.
 */
class PinListener(private val view: LockScreenView) : KeyguardPinView.OnPinListener {
    override fun onPinCleared() {
    }

    override fun onPinComplete(pin: String) {
        val pinView = view.pinView ?: return
        if (SettingsHolder.settings?.pin == pin) {
            pinView.clearPin()
            view.service.removeOverlay(true)
        } else {
            pinView.showError()
            pinView.postDelayed({ pinView.clearPin() }, 1000)
        }
    }
}

/**
 * The pattern grid of the lock screen: the stored pattern removes the lock screen through the
 * service; a wrong one shows the error and clears a second later.
 */
class PatternListener(private val view: LockScreenView) : LockPatternView.OnPatternListener {
    override fun onPatternStart() {
    }

    override fun onPatternCleared() {
    }

    override fun onPatternDetected(pattern: String) {
        val patternView = view.findViewById<LockPatternView>(R.id.lockPatternView) ?: return
        if (SettingsHolder.settings?.pattern == pattern) {
            patternView.clearPattern()
            view.service.removeOverlay(true)
        } else {
            patternView.displayMode = LockPatternView.DisplayMode.Wrong
            patternView.postDelayed({ patternView.clearPattern() }, 1000)
        }
    }
}
