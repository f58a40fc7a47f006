/*
 * Dispatches one click to one of several screen actions chosen by the integer action code, casting
 * owner to the type that code expects. A mismatched owner makes the cast throw ClassCastException.
 * Codes 0 to 5 cover these actions in order: switching the app's launcher component to the
 * calculator entry, closing the password change screen, opening overlay permission settings,
 * swapping PIN and pattern entry, dismissing the rating prompt and clearing a text field. Any
 * other code toggles password visibility in an EditText.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FakeAppIconActivity
import applock.password.fingerprint.activity.ModifyPasswordActivity
import applock.password.fingerprint.activity.PermissionActivity
import applock.password.fingerprint.activity.SecurePasswordActivity
import applock.password.fingerprint.view.KeyguardPinView
import applock.password.fingerprint.view.LockPatternView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActionClickListener(@JvmField val action: Int, @JvmField val owner: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // The three setComponentEnabledSetting calls leave only the calculator component
                // enabled, and DONT_KILL_APP keeps the process alive while the components change.
                val activity = owner as FakeAppIconActivity
                //disable default icon
                activity.packageManager.setComponentEnabledSetting(
                    ComponentName(activity,"applock.password.fingerprint.default"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
                //enable calculator icon
                activity.packageManager.setComponentEnabledSetting(
                    ComponentName(activity, "applock.password.fingerprint.calculator"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP)
                //disable clock icon
                activity.packageManager.setComponentEnabledSetting(
                    ComponentName(activity,"applock.password.fingerprint.clock"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
                // The selection markers mirror the component states, so only the calculator marker
                // stays visible.
                activity.findViewById<ImageView>(R.id.clockSelectView).visibility = View.INVISIBLE
                activity.findViewById<ImageView>(R.id.calculatorSelectView).visibility = View.VISIBLE
                activity.findViewById<ImageView>(R.id.defaultSelectView).visibility = View.INVISIBLE
                EventTracker.logEventWithParams("FakeIcon", mapOf(Pair("icon", "calculator")))
            }
            1 -> {
                val activity = owner as ModifyPasswordActivity
                activity.finish()
            }
            2 -> {
                val activity = (owner as PermissionActivity)
                EventTracker.logEvent("requestFloat")
                val permissionHelper = activity.permissionHelper
                try {
                    val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                    // The "package:" URI scopes the settings screen to the package of the helper's
                    // context.
                    intent.data = Uri.parse("package:" + (permissionHelper.context as Context).packageName)
                    (permissionHelper.context as Context).startActivity(intent)
                } catch (e: Exception) {
                    // A failed startActivity is only printed, so the click still goes on to
                    // schedule the check below.
                    e.printStackTrace()
                }
                // The overlay check runs 100 ms later on the activity's handler, whether or not
                // the settings screen opened.
                activity.handler.postDelayed(activity.overlayCheckTask, 100L)
            }
            3 -> {
                val activity = owner as SecurePasswordActivity

                // The PIN view's visibility picks the direction: a visible PIN view moves to
                // pattern entry, otherwise PIN entry is shown. The switch label then names the
                // mode the next click will switch to.
                if (activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility == View.VISIBLE) {
                    activity.findViewById<LockPatternView>(R.id.lockPatternView).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.switchView).setText(R.string.pin)
                    activity.findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(activity.getString(R.string.set_pattern))
                    activity.findViewById<LockPatternView>(R.id.lockPatternView).clearPattern()
                    activity.switchToPattern(true)
                } else {
                    activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.switchView).setText(R.string.pattern)
                    activity.findViewById<TextSwitcher>(R.id.guideTextView).setCurrentText(activity.getString(R.string.set_pin))
                    activity.findViewById<KeyguardPinView>(R.id.keyguard_pin_view).clearPin()
                    activity.switchToPin(true)
                }
                // firstEntry is cleared in both branches, so whichever mode is now shown starts
                // with no stored first entry.
                activity.firstEntry = ""

            }
            4 -> {
                val ratePrompt = owner as RatePrompt
                EventTracker.logEventWithParams("RateAction", mapOf(Pair("action", "close")))
                val context = ratePrompt.context
                // The save runs on the IO dispatcher in a new scope, so the click thread isn't
                // blocked, and it is launched before the view is removed.
                CoroutineScope(Dispatchers.IO).launch { RateSaver(context, false)() }
                try {
                    // removeView throws if the view is not attached to the window manager, and
                    // that is caught, so the save above still happens.
                    val windowService = ratePrompt.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    windowService.removeView(ratePrompt.rateView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            5 -> {
                val delegate = owner as ClearTextIconDelegate
                val editText: EditText? = delegate.editText
                // With no EditText the click does nothing and the icon state is left unchanged.
                if (editText != null) {
                    editText.text?.clear()
                    delegate.refreshIconState()
                }
            }
            else -> {
                val delegate = owner as PasswordToggleIconDelegate

                // Without an EditText nothing toggles and refreshIconState is not called.
                delegate.editText?.let { editText ->
                    val cursorPosition = editText.selectionEnd
                    //if password is currently hidden -> show it and vice versa
                    if (delegate.editText?.transformationMethod is PasswordTransformationMethod) {
                        // A null transformation method shows the text as typed.
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                    //put the cursor back where it was before the transformation changed
                    if (cursorPosition >= 0)
                        editText.setSelection(cursorPosition)

                    // The icon is refreshed after the change, so it reflects the new visibility.
                    delegate.refreshIconState()
                }
            }
        }
    }


}
