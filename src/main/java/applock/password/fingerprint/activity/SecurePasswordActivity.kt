/*
 * Shows a lock screen that either creates a first pattern or checks an entered pattern or PIN
 * against the values in SettingsHolder, and opens PermissionActivity on success. onCreate builds
 * the views and waits for the settings to load, then initPasswordView picks a mode. The pattern
 * and PIN listeners share isCreatingPassword and firstEntry: in creation mode they run a
 * draw-then-confirm flow, and otherwise they compare the input with the stored value.
 * switchToPattern and switchToPin swap the two input views, and delayed runnables reset the input
 * and prompt one second after a wrong or mismatched entry.
 */
package applock.password.fingerprint.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.data.LockDatabase
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView

import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ActionClickListener
import unnamed.AppMeta
import unnamed.GuideTextViewFactory
import unnamed.LockSettings
import unnamed.SettingsHolder
import unnamed.setPatternSuspend
import unnamed.setPinSuspend
import unnamed.logEvent

class SecurePasswordActivity : AppCompatActivity() {
    /**
     * Both sets are built the first time an animated switch needs them and are reused after that.
     * Each switch ends the opposite set if it is still running, so the two never play at once.
     */
    private var patternToPinAnimator: AnimatorSet? = null
    private var pinToPatternAnimator: AnimatorSet? = null

    /**
     * Set to true only in initPasswordView, when neither a PIN nor a pattern is stored. It makes
     * both listeners run the create-and-confirm flow instead of comparing the input with the
     * stored value.
     */
    var isCreatingPassword = false

    /**
     * Holds the first entry while a password is being created. Empty means the next entry is the
     * first one; non-empty means the next entry is compared with it. Both listeners share it, and
     * a back press clears it.
     */
    var firstEntry = ""


    companion object {
        /**
         * A package counts as installed whenever getPackageInfo returns without throwing. Any
         * exception, including the one thrown for an unknown package, gives false.
         */
        private fun isAppInstalled (activity: SecurePasswordActivity, packageName: String): Boolean {
            val packageInfo = try {
                activity.packageManager.getPackageInfo(packageName,0)
            } catch (e: Exception) {
                null
            }
            return packageInfo != null
        }
    }

    /**
     * A null value and an empty string both count as unset. Callers must wait until SettingsHolder
     * has loaded, because the mode and the stored values are read here.
     */
    private fun initPasswordView() {
        var pin = SettingsHolder.settings?.pin
        var pattern = SettingsHolder.settings?.pattern
        // With nothing stored, creation always starts on the pattern view, and the switch control
        // stays hidden, so a PIN cannot be chosen on this path.
        if ((pin == null || pin.isEmpty()) && (pattern == null || pattern.isEmpty())) {
            findViewById<TextView>(R.id.switchView).visibility = View.INVISIBLE
            isCreatingPassword = true
            switchToPattern(false)
            findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(getString(R.string.set_pattern))
            // Runs on GlobalScope's default dispatcher, apart from the activity lifecycle. It
            // checks a fixed list of nine package names and passes the ones found installed to
            // insertAll in a single call; if none are installed, the call gets no arguments.
            GlobalScope.launch {
                val apps = ArrayList<AppMeta>().apply {
                    if (isAppInstalled(this@SecurePasswordActivity,"com.facebook.katana")){
                        add(AppMeta("com.facebook.katana", "Facebook", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.instagram.android")){
                        add(AppMeta("com.instagram.android", "Instagram", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.twitter.android")){
                        add(AppMeta("com.twitter.android", "Twitter", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.whatsapp")){
                        add(AppMeta("com.whatsapp", "Whatsapp", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"org.telegram.messenger")){
                        add(AppMeta("org.telegram.messenger", "Telegram", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.google.android.youtube")){
                        add(AppMeta("com.google.android.youtube", "Youtube", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.zhiliaoapp.musically")){
                        add(AppMeta("com.zhiliaoapp.musically", "Tiktok", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.android.chrome")){
                        add(AppMeta("com.android.chrome", "Chrome", "", null, false))
                    }
                    if (isAppInstalled(this@SecurePasswordActivity,"com.android.vending")){
                        add(AppMeta("com.android.vending", "Play Store", "", null, false))
                    }
                }
                // The spread operator passes the list's elements as insertAll's vararg arguments.
                LockDatabase.Provider.get().lockDao().insertAll(*apps.toTypedArray())
            }
        } else {
            // Only mode 1 opens the PIN view. Any other value, including null settings, falls back
            // to the pattern view; for example, mode 2, which pattern confirmation stores, shows
            // the pattern view.
            if (SettingsHolder.settings?.mode == 1) {
                switchToPin(false)
                findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(getString(R.string.enter_pin))
            } else {
                switchToPattern(false)
                findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(getString(R.string.enter_your_pattern))
            }
            // The switch control is hidden in this branch as well, so the user enters whichever
            // kind of password the stored mode selects.
            findViewById<TextView>(R.id.switchView).visibility = View.INVISIBLE
        }
    }

    /**
     * With animate false the views swap at once. The PIN view's alpha is reset to 1 so that a
     * later fade starts from fully opaque.
     */
    fun switchToPattern(animate: Boolean) {
        if (animate) {
            if (pinToPatternAnimator == null) {
                val set = AnimatorSet()
                // Fades the PIN view from 1 to 0 over 300 ms. The end listener hides the view and
                // puts its alpha back to 1, so it is opaque the next time it is shown.
                val hide = ObjectAnimator.ofFloat(findViewById<KeyguardPinView>(R.id.keyguard_pin_view), View.ALPHA, 1.0f, 0.0f).setDuration(300)
                hide.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility = View.INVISIBLE
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).alpha = 1.0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                // The slide starts one view-width to the left. For a width of 1080 px,
                // translationX runs from -1080 to 0 over 450 ms, ending 150 ms after the fade. The
                // width is read only once, when the set is built, and the reused set keeps that
                // value.
                val show = ObjectAnimator.ofFloat(findViewById<LockPatternView>(R.id.lockPatternView), View.TRANSLATION_X,
                    -findViewById<LockPatternView>(R.id.lockPatternView).width.toFloat(), 0f).setDuration(450)
                show.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<LockPatternView>(R.id.lockPatternView).visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                set.playTogether(show, hide)
                pinToPatternAnimator = set
            }
            // end() jumps the opposite set to its final values and fires its end listeners, so its
            // visibility and alpha changes are applied before this set starts.
            if (patternToPinAnimator?.isRunning == true) {
                patternToPinAnimator?.end()
            }
            pinToPatternAnimator?.start()
        } else {
            findViewById<LockPatternView>(R.id.lockPatternView).visibility = View.VISIBLE
            findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility = View.INVISIBLE
            findViewById<KeyguardPinView>(R.id.keyguard_pin_view).alpha = 1f
        }
    }

    /**
     * Mirrors switchToPattern with the roles swapped: the pattern view fades out and the PIN view
     * slides in, using the same durations and the same reset of alpha to 1.
     */
    fun switchToPin(animate: Boolean) {
        if (animate) {
            if (patternToPinAnimator == null) {
                val set = AnimatorSet()
                val hide = ObjectAnimator.ofFloat(findViewById<View>(R.id.lockPatternView), View.ALPHA, 1.0f, 0.0f).setDuration(300)
                hide.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<LockPatternView>(R.id.lockPatternView).visibility = View.INVISIBLE
                        findViewById<LockPatternView>(R.id.lockPatternView).alpha = 1.0f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                val show = ObjectAnimator.ofFloat(findViewById<View>(R.id.keyguard_pin_view), View.TRANSLATION_X,
                    -findViewById<KeyguardPinView>(R.id.keyguard_pin_view).width.toFloat(), 0f).setDuration(450)
                show.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                set.playTogether(show, hide)
                patternToPinAnimator = set
            }
            if (pinToPatternAnimator?.isRunning == true) {
                pinToPatternAnimator?.end()
            }
            patternToPinAnimator?.start()
        } else {
            findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility = View.VISIBLE
            findViewById<LockPatternView>(R.id.lockPatternView).visibility = View.INVISIBLE
            findViewById<LockPatternView>(R.id.lockPatternView).alpha = 1f
        }
    }

    /**
     * During creation, after a first entry, back returns to the first step instead of closing the
     * screen. Only the pattern view and its prompt are reset, which matches creation starting on
     * the pattern view.
     */
    override fun onBackPressed() {
        if (isCreatingPassword && firstEntry.isNotEmpty()) {
            firstEntry = ""
            findViewById<LockPatternView>(R.id.lockPatternView).clearPattern()
            findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.set_pattern))
            "BackPressToReset".logEvent()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        // Sets the status bar color and system window fitting through ImmersionBar; the settings
        // take effect when init() is called.
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.toolbar_background)
            fitsSystemWindows(true)
            init()
        }
        findViewById<ImageView>(R.id.backImageView).visibility = View.INVISIBLE
        findViewById<TextSwitcher>(R.id.guideTextView).setFactory(GuideTextViewFactory(this))
        // Settings may still be loading when the activity starts. The callback clears itself
        // before calling initPasswordView, so it runs once; SettingsHolder has a single callback
        // slot, so a later assignment would replace this one.
        if (SettingsHolder.loaded) {
            initPasswordView()
        } else {
            SettingsHolder.callback = object : SettingsHolder.Callback {
                override fun onLoaded() {
                    SettingsHolder.callback = null
                    initPasswordView()
                }
            }
        }
        findViewById<TextView>(R.id.switchView).setOnClickListener(ActionClickListener(3, this))
        findViewById<LockPatternView>(R.id.lockPatternView).setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() {
            }

            override fun onPatternCleared() {
            }

            // Example in creation mode: drawing A stores it and asks for confirmation. Drawing A
            // again saves it with mode 2 and opens PermissionActivity. Drawing B instead shows the
            // mismatch, and because firstEntry stays A, the user must still confirm A.
            override fun onPatternDetected(pattern: String) {
                if (isCreatingPassword) {
                    if (firstEntry.isEmpty()) {
                        firstEntry = pattern
                        findViewById<LockPatternView>(R.id.lockPatternView).clearPattern()
                        findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.confirm_pattern))
                        "DrawPattern".logEvent()
                    } else {
                        if (firstEntry == pattern) {
                            "ConfirmPattern".logEvent()
                            // The existing PIN, question and answer values are kept; only the
                            // pattern and the mode change. In-memory settings are updated before
                            // the write is launched, so reads that follow already see the new
                            // pattern.
                            SettingsHolder.settings = LockSettings(SettingsHolder.settings?.pin, firstEntry, 2, SettingsHolder.settings?.question, SettingsHolder.settings?.answer)
                            // The IO coroutine runs on GlobalScope, so it keeps running after the
                            // finish() call below ends this activity.
                            GlobalScope.launch(Dispatchers.IO) { setPatternSuspend() }

                            startActivity(Intent(this@SecurePasswordActivity, PermissionActivity::class.java))
                            finish()
                        } else {
                            findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.pattern_not_match))
                            findViewById<LockPatternView>(R.id.lockPatternView).displayMode = LockPatternView.DisplayMode.Wrong
                            // firstEntry is left unchanged here. After 1000 ms
                            // PatternConfirmRunnable clears the drawing and shows the confirm
                            // prompt again.
                            findViewById<LockPatternView>(R.id.lockPatternView).postDelayed(PatternConfirmRunnable(this@SecurePasswordActivity), 1000)
                        }
                    }
                } else {
                    // Unlock mode compares the drawing with the stored pattern. Null settings or a
                    // null pattern never equal the non-null string that is drawn, so the entry is
                    // treated as wrong.
                    if (SettingsHolder.settings?.pattern == pattern) {
                        startActivity(Intent(this@SecurePasswordActivity, PermissionActivity::class.java))
                        finish()
                    } else {
                        findViewById<LockPatternView>(R.id.lockPatternView).displayMode = LockPatternView.DisplayMode.Wrong
                        findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.pattern_wrong))
                        // After 1000 ms PatternResetRunnable clears the drawing and restores the
                        // enter-pattern prompt.
                        findViewById<LockPatternView>(R.id.lockPatternView).postDelayed(PatternResetRunnable(this@SecurePasswordActivity), 1000)
                    }
                }
            }
        })
        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).setOnPinListener(object : KeyguardPinView.OnPinListener {
            override fun onPinCleared() {
            }

            // Follows the same two-step flow as the pattern listener but stores mode 1. It logs no
            // events, and a mismatch keeps firstEntry, so the user must confirm the first PIN.
            override fun onPinComplete(pin: String) {
                if (isCreatingPassword) {
                    if (firstEntry.isEmpty()) {
                        firstEntry = pin
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).clearPin()
                        findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.confirm_pin))
                    } else {
                        if (firstEntry == pin) {
                            // Confirming a PIN stores it with mode 1 and keeps the stored pattern,
                            // question and answer values.
                            SettingsHolder.settings = LockSettings(firstEntry, SettingsHolder.settings?.pattern, 1, SettingsHolder.settings?.question, SettingsHolder.settings?.answer)
                            // As with the pattern, the settings are updated in memory before
                            // setPinSuspend is launched on the IO dispatcher, and the activity
                            // finishes without waiting for it.
                            GlobalScope.launch(Dispatchers.IO) { setPinSuspend() }
                            startActivity(Intent(this@SecurePasswordActivity, PermissionActivity::class.java))
                            finish()
                        } else {
                            findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.pin_not_match))
                            findViewById<KeyguardPinView>(R.id.keyguard_pin_view).showError()
                            findViewById<KeyguardPinView>(R.id.keyguard_pin_view).postDelayed(PinConfirmRunnable(this@SecurePasswordActivity), 1000)
                        }
                    }
                } else {
                    // A wrong PIN leaves the screen open; after one second PinResetRunnable clears
                    // the entry and shows the enter-PIN prompt.
                    if (SettingsHolder.settings?.pin == pin) {
                        startActivity(Intent(this@SecurePasswordActivity, PermissionActivity::class.java))
                        finish()
                    } else {
                        findViewById<TextSwitcher>(R.id.guideTextView).setText(getString(R.string.wrong_pin))
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).showError()
                        findViewById<KeyguardPinView>(R.id.keyguard_pin_view).postDelayed(PinResetRunnable(this@SecurePasswordActivity), 1000L)
                    }
                }
            }
        })
    }

    /**
     * Each runnable is posted through View.postDelayed, so it runs on the UI thread. It holds a
     * strong reference to the activity until it runs.
     */
    private class PatternResetRunnable constructor(private val activity: SecurePasswordActivity) : Runnable {
        override fun run() {
            this.activity.findViewById<LockPatternView>(R.id.lockPatternView).clearPattern()
            // setCurrentText swaps the prompt without TextSwitcher's animation.
            this.activity.findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(this.activity.getString(R.string.enter_your_pattern))
        }
    }

    /**
     * Clears the PIN and restores the enter-PIN prompt after a wrong PIN in unlock mode.
     */
    private class PinResetRunnable constructor(private val activity: SecurePasswordActivity) : Runnable {
        override fun run() {
            this.activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).clearPin()
            this.activity.findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(this.activity.getString(R.string.enter_pin))
        }
    }

    /**
     * Runs after a mismatched confirmation pattern. It clears only the drawing, and since
     * firstEntry is kept, the next drawing is still checked against the first one.
     */
    private class PatternConfirmRunnable constructor(private val activity: SecurePasswordActivity) : Runnable {
        override fun run() {
            this.activity.findViewById<LockPatternView>(R.id.lockPatternView).clearPattern()
            // setText runs the TextSwitcher animation, unlike the setCurrentText calls in the
            // other runnables.
            this.activity.findViewById<TextSwitcher>(R.id.guideTextView).setText(this.activity.getString(R.string.confirm_pattern))
        }
    }

    /**
     * Runs after a mismatched confirmation PIN. It clears the digits and shows the confirm prompt
     * again without animation, while firstEntry is kept.
     */
    private class PinConfirmRunnable constructor(private val activity: SecurePasswordActivity) : Runnable {
        override fun run() {
            this.activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).clearPin()
            this.activity.findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(this.activity.getString(R.string.confirm_pin))
        }
    }
}
