/*
 * A full-screen lock view hosted by SecureService. Building it inflates either a PIN layout or a
 * pattern layout, chosen by the stored mode, and attaches input listeners that receive this view.
 * It also checks fingerprint support once. Callers use updateIcon to record which app is being
 * locked and to show its icon, applySettings to push lock options onto the views, and
 * getWindowParam to get overlay window parameters. The back key is consumed and sends the user to
 * the home screen.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.lock.SecureService
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView

class LockScreenView(context: Context) : FrameLayout(context, null, 0) {
    /**
     * The cast throws ClassCastException if the view is built with any context other than a
     * SecureService.
     */
    val service = context as SecureService

    var unlockByUser = false

    // Stays true only when fingerprint hardware is present and a fingerprint is enrolled
    var fingerprintAvailable = true
    var lockingApp: AppMeta? = null

    private var iconView: ImageView? = null
    var pinView: KeyguardPinView? = null
    private var patternView: LockPatternView? = null
    var fingerprintIcon: ImageView? = null

    init {
        systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // A mode of 1 selects the PIN layout; any other value, or missing settings, selects the
        // pattern layout.
        var pinMode = SettingsHolder.settings?.mode == 1
        inflate(
            context, if (pinMode) R.layout.window_lock_pin else R.layout.window_lock_pattern, this
        )
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Lookups of ids that the inflated layout lacks return null, and the safe calls below
        // tolerate that.
        iconView = findViewById(R.id.iconImageView)
        pinView = findViewById(R.id.keyguard_pin_view)
        patternView = findViewById(R.id.lockPatternView)
        fingerprintIcon = findViewById(R.id.fingerprintImageView)

        pinView?.setOnPinListener(PinListener(this))
        patternView?.setOnPatternListener(PatternListener(this))

        // Elvis binds tighter than &&, so each check falls back to false on its own when no
        // fingerprint manager is available.
        var hasFingerprint = (FingerprintHelper.getManager(context)?.let { FingerprintHelper.isHardwareDetected(it) } ?: false
                && FingerprintHelper.getManager(context)?.let { FingerprintHelper.hasEnrolled(it) }
            ?: false)

        // This is the only place the flag is lowered, and applySettings reads it to decide whether
        // the fingerprint icon is shown.
        if (!hasFingerprint) fingerprintAvailable = false

    }

    /**
     * Passing null, or an app without a package name, clears the icon. getApplicationInfo throws
     * PackageManager.NameNotFoundException for a package that is not installed, and this method
     * does not catch it.
     */
    fun updateIcon(app: AppMeta?) {
        lockingApp = app
        iconView?.setImageDrawable(app?.packageName?.let { packageName ->
            context?.packageManager?.getApplicationInfo(
                packageName, 0
            )?.let {
                context?.packageManager?.getApplicationIcon(it)
            }
        })
    }

    /**
     * When lockSetting is null, stealth mode and vibration are turned off and the fingerprint icon
     * is hidden.
     */
    fun applySettings() {
        var setting = SettingsHolder.lockSetting
        patternView?.setInStealthMode(setting?.invisible ?: false)
        patternView?.isTactileFeedbackEnabled = setting?.vibrate ?: false
        pinView?.setTactileFeedbackEnabled(setting?.vibrate ?: false)
        // The icon is shown only when the setting asks for fingerprint and the device supports it.
        // INVISIBLE keeps the icon's layout space.
        if ((setting?.fingerprint ?: false) && fingerprintAvailable) fingerprintIcon?.visibility = View.VISIBLE
        else fingerprintIcon?.visibility = View.INVISIBLE
    }

    /**
     * Back is consumed on both press and release, so it never reaches the default handling, but
     * home is launched only on the press.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                try {
                    val i = Intent(Intent.ACTION_MAIN)
                    // The context is a service rather than an activity, so starting an activity
                    // from it requires FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.addCategory(Intent.CATEGORY_HOME)
                    context.startActivity(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Builds new window parameters on each call. Android 8.0 and later require the
     * application-overlay type in place of the system-alert type. The result is full-screen,
     * portrait, transparent and without animation.
     */
    fun getWindowParam(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Short-edges cutout mode exists only from API 28 and lets the overlay extend into the
        // display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        layoutParams.format = PixelFormat.TRANSPARENT
        layoutParams.windowAnimations = 0
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        return layoutParams
    }
}
