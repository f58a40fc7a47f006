package unnamed

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** The views of fragment_home that HomeFragment keeps. */
class HomeBinding(val root: ConstraintLayout, val progressBar: ProgressBar, val tabLayout: TabLayout, val viewPager: ViewPager)

/** The views of fragment_drawer that DrawerFragment keeps. */
class DrawerBinding(val root: ConstraintLayout, val shareTextView: TextView)

/** The views of fragment_setting that SettingFragment keeps. */
class FragmentSettingBinding(
    val root: ConstraintLayout,
    val changePasswordView: ConstraintLayout,
    val fakeIconView: ConstraintLayout,
    val fingerprintSwitch: SwitchCompat,
    val invisibleSwitch: SwitchCompat,
    val lockTypeView: ConstraintLayout,
    val timeContent: TextView,
    val timeView: ConstraintLayout,
    val typeContent: TextView,
    val vibrateSwitch: SwitchCompat
)

/** Finds a view of an inflated layout by id; null when the layout lacks it. */
object ViewBindingUtils {
    @JvmStatic
    fun <T : View> findChildViewById(root: View, id: Int): T? = root.findViewById(id)
}

/** The binding classes that screens register before they inflate. */
object Registry {
    val registered = mutableSetOf<Class<*>>()

    fun register(type: Class<*>) {
        registered.add(type)
    }
}

/** HomeActivity's binding type, registered when the activity is built. */
class ActivityBinding
