/*
 * Supplies a ViewSwitcher with new TextViews inflated from the guide_text layout, using the
 * activity as context.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.SecurePasswordActivity

class GuideTextViewFactory(val activity: SecurePasswordActivity) : ViewSwitcher.ViewFactory {
    override fun makeView(): View {
        // Inflated with a null root, so the XML root's layout params are not applied. The cast
        // fails if that root is not a TextView.
        return LayoutInflater.from(activity).inflate(R.layout.guide_text, null) as TextView
    }
}
