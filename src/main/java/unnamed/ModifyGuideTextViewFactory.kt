/*
 * Supplies the views for the password change screen's ViewSwitcher. Each makeView call inflates a
 * fresh guide_text layout, with no parent, as a TextView.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.ModifyPasswordActivity

class ModifyGuideTextViewFactory(@JvmField val activity: ModifyPasswordActivity) : ViewSwitcher.ViewFactory {
    override fun makeView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.guide_text, null) as TextView
    }
}
