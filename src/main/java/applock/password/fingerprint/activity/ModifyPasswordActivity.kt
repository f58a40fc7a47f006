/*
 * Lets the user set a new PIN or pattern by entering it twice, then stores it in the shared
 * SettingsHolder settings. The "type" extra picks the input: 1 forces PIN, 2 forces pattern, and 0
 * follows the saved mode, waiting for the settings to load if needed. The pattern and PIN
 * listeners share pendingInput. The first entry is stored, and the second is compared with it. A
 * match writes a new LockSettings, starts the background save and closes the screen.
 * switchToPattern and switchToPin swap the two input views, either at once or with a
 * fade-and-slide animation.
 */
package applock.password.fingerprint.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView

import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_lock.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ActionClickListener
import unnamed.ClickRouter
import unnamed.LockSettings
import unnamed.ModifyGuideTextViewFactory
import unnamed.SettingsHolder
import unnamed.setPatternSuspend
import unnamed.setPinSuspend

class ModifyPasswordActivity : AppCompatActivity() {

    /**
     * Each set is built on the first animated switch to its view and reused afterwards, and each
     * switch ends the other's set if it is still running.
     */
    private var patternAnimatorSet: AnimatorSet? = null
    private var pinAnimatorSet: AnimatorSet? = null
    /** The listener this screen left with SettingsHolder while the settings load. */
    private var settingsCallback: SettingsHolder.Callback? = null
    /**
     * Holds the first entry waiting for confirmation and is shared by the pattern and PIN
     * listeners; empty means the next entry is a first entry. A mismatch leaves it set, so every
     * later entry is checked against the same value.
     */
    var pendingInput = ""

    // Shows the input for the saved lock type; the pattern when nothing is saved yet.
    private fun updateInputMode() {
        // Null settings makes both checks true, so a missing settings object also lands on the
        // pattern. Mode 1 is what the PIN listener saves; any other mode, including the 2 the
        // pattern listener saves, shows the pattern.
        val settings = SettingsHolder.settings
        if (settings?.pin.isNullOrEmpty() && settings?.pattern.isNullOrEmpty()) {
            switchToPattern(false)
            guideTextView.setCurrentText(getString(R.string.set_pattern))
        } else if (settings?.mode == 1) {
            switchToPin(false)
            guideTextView.setCurrentText(getString(R.string.set_pin))
        } else {
            switchToPattern(false)
            guideTextView.setCurrentText(getString(R.string.set_pattern))
        }
    }

    /**
     * With animate false, the pattern view is shown and the PIN view hidden at once. With animate
     * true, the PIN view fades out over 300 ms while the pattern view slides in from one width to
     * its left over 450 ms, both at the same time.
     */
    fun switchToPattern(animate: Boolean) {
        if (animate) {
            if (patternAnimatorSet == null) {
                patternAnimatorSet = AnimatorSet()

                val alphaAnimator = ObjectAnimator.ofFloat(keyguard_pin_view, View.ALPHA, 1f, 0f)
                    .setDuration(300)
                // After the fade the PIN view is hidden and its alpha is set back to 1, so it is
                // fully opaque the next time it is shown.
                alphaAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        keyguard_pin_view.visibility = View.INVISIBLE
                        keyguard_pin_view.alpha = 1f
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })

                // The start offset is the pattern view's width when this set is first built; later
                // runs reuse that value.
                val translationAnimator = ObjectAnimator.ofFloat(
                    lockPatternView,
                    View.TRANSLATION_X,
                    -lockPatternView.width.toFloat(),
                    0f
                ).setDuration(450)
                translationAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {

                        lockPatternView.visibility = View.VISIBLE
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                patternAnimatorSet!!.playTogether(translationAnimator, alphaAnimator)
            }
            // end() jumps the PIN set to its final values and runs its end listeners, which hide
            // the pattern view; the next line shows it again before this set starts.
            if (pinAnimatorSet?.isRunning == true) {
                pinAnimatorSet?.end()
            }
            // Shown from the start, so that its slide-in is seen.
            lockPatternView.visibility = View.VISIBLE
            patternAnimatorSet?.start()

        } else {
            lockPatternView.visibility = View.VISIBLE
            keyguard_pin_view.visibility = View.INVISIBLE

            keyguard_pin_view.alpha = 1f
        }
    }

    /**
     * Mirrors switchToPattern with the roles swapped: the pattern view fades out over 300 ms while
     * the PIN view slides in over 450 ms.
     */
    fun switchToPin(animate: Boolean) {
        if (animate) {
            if (pinAnimatorSet == null) {
                pinAnimatorSet = AnimatorSet()


                val alphaAnimator = ObjectAnimator.ofFloat(lockPatternView, View.ALPHA, 1f, 0f)
                    .setDuration(300)
                alphaAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        lockPatternView.visibility = View.INVISIBLE
                        lockPatternView.alpha = 1f
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })

                val translationAnimator = ObjectAnimator.ofFloat(
                    keyguard_pin_view,
                    View.TRANSLATION_X,
                    -keyguard_pin_view.width.toFloat(),
                    0f
                ).setDuration(450)
                translationAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {

                        keyguard_pin_view.visibility = View.VISIBLE
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                pinAnimatorSet!!.playTogether(translationAnimator, alphaAnimator)
            }
            // Ending the pattern set runs its end listener, which hides the PIN view; the next
            // line makes it visible again before this set starts.
            if (patternAnimatorSet?.isRunning == true) {
                patternAnimatorSet?.end()
            }
            keyguard_pin_view.visibility = View.VISIBLE
            pinAnimatorSet?.start()
        } else {
            keyguard_pin_view.visibility = View.VISIBLE
            lockPatternView.visibility = View.INVISIBLE
            lockPatternView.alpha = 1f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.toolbar_background)
            fitsSystemWindows(true)
            init()
        }
        guideTextView.setFactory(ModifyGuideTextViewFactory(this))
        // A missing extra reads as 0, so callers that pass nothing get the mode from the saved
        // settings.
        val type = intent.getIntExtra("type", 0)
        if (type == ModifyPasswordActivity.DEFAULT_TYPE) {
            // When the settings are not loaded yet, a one-shot listener is registered that removes
            // itself and then picks the input. Its reference is kept so onDestroy clears it only
            // if it is still the one installed.
            if (SettingsHolder.loaded) {
                updateInputMode()
            } else {
                SettingsHolder.callback = object : SettingsHolder.Callback {
                    override fun onLoaded() {
                        SettingsHolder.callback = null
                        updateInputMode()
                    }
                }
                settingsCallback = SettingsHolder.callback
            }
        } else if (type == 1) {
            // Types 1 and 2 hide the switch control, so only the forced kind can be set. Any type
            // other than 0, 1 or 2 runs none of these branches.
            switchView.visibility = View.INVISIBLE
            switchToPin(false)
            guideTextView.setCurrentText(getString(R.string.set_pin))
        } else if (type == 2) {
            switchView.visibility = View.INVISIBLE
            switchToPattern(false)
            guideTextView.setCurrentText(getString(R.string.set_pattern))
        }
        switchView.setOnClickListener(ClickRouter(0, this))
        lockPatternView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() {}

            override fun onPatternDetected(pattern: String) {
                if (pendingInput.isEmpty()) {
                    pendingInput = pattern
                    lockPatternView.clearPattern()
                    guideTextView.setText(getString(R.string.confirm_pattern))
                } else {
                    // Example: drawing the same pattern twice finds pendingInput equal on the
                    // second call. The new settings keep the old PIN, question and answer, set the
                    // pattern and store mode 2.
                    if (pendingInput == pattern) {
                        val settings = SettingsHolder.settings
                        SettingsHolder.settings = LockSettings(
                            settings?.pin,
                            pendingInput,
                            2,
                            settings?.question,
                            settings?.answer
                        )
                        // GlobalScope keeps the save running after finish() closes the screen,
                        // since the coroutine is not tied to this activity.
                        GlobalScope.launch(Dispatchers.IO) { setPatternSuspend() }
                        finish()
                    } else {
                        // pendingInput is kept. After 1000 ms PatternResetTask clears the wrong
                        // pattern and asks for confirmation again.
                        guideTextView.setText(getString(R.string.pattern_not_match))
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong)
                        lockPatternView.postDelayed(PatternResetTask(this@ModifyPasswordActivity), 1000)

                    }
                }
            }

            override fun onPatternCleared() {}
        })
        keyguard_pin_view.setOnPinListener(object : KeyguardPinView.OnPinListener {
            override fun onPinCleared() {}

            // Example: 1234 then 1234 saves PIN 1234 with mode 1 and keeps the existing pattern,
            // question and answer. 1234 then 1235 shows the mismatch text and error, and the next
            // entry is compared with 1234 again.
            override fun onPinComplete(pin: String) {
                if (pendingInput.isEmpty()) {
                    pendingInput = pin
                    keyguard_pin_view.clearPin()
                    guideTextView.setText(getString(R.string.confirm_pin))
                } else {
                    if (pendingInput == pin) {
                        val settings = SettingsHolder.settings
                        SettingsHolder.settings = LockSettings(
                            pendingInput,
                            settings?.pattern,
                            1,
                            settings?.question,
                            settings?.answer
                        )
                        GlobalScope.launch(Dispatchers.IO) { setPinSuspend() }
                        finish()
                    } else {
                        guideTextView.setText(getString(R.string.pin_not_match))
                        keyguard_pin_view.showError()
                        keyguard_pin_view.postDelayed(PinResetTask(this@ModifyPasswordActivity), 1000)

                    }
                }
            }
        })
        backImageView.setOnClickListener(ActionClickListener(1, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // A settings listener of this screen that has not run yet goes with it.
        if (SettingsHolder.callback === settingsCallback) SettingsHolder.callback = null
    }

    companion object {
        /**
         * Value of the "type" extra that makes the screen follow the saved lock mode.
         */
        const val DEFAULT_TYPE = 0
    }
}
