/*
 * Shows which of three launcher components (default, calculator, clock) is currently enabled and
 * wires a click handler to each row. The enabled state comes from PackageManager, and a visible
 * marker view flags the matching row. The up arrow closes the screen.
 */
package applock.password.fingerprint.activity

import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import applock.applocker.lockapps.fingerprint.lock.R
import kotlinx.android.synthetic.main.activity_fake_app_icon.*
import unnamed.ActivityClickListener
import unnamed.ActionClickListener
import com.gyf.immersionbar.ImmersionBar

class FakeAppIconActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake_app_icon)

        val statusBarHelper = ImmersionBar.with(this)
        statusBarHelper.statusBarColor(R.color.toolbar_background)
        statusBarHelper.init()

        setSupportActionBar(toolbar)
        // The bang throws if no action bar exists, but setSupportActionBar has just installed the
        // toolbar as one.
        supportActionBar!!.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        // The up arrow is tinted white; a null navigation icon is skipped.
        toolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        // The default and clock rows share ActivityClickListener with different numbers, while the
        // calculator row uses ActionClickListener.
        defaultLayout.setOnClickListener(ActivityClickListener(this, 0))

        calculatorLayout.setOnClickListener(ActionClickListener(0, this))

        clockLayout.setOnClickListener(ActivityClickListener(this, 1))

        // These names are component class names in this package, so each enabled state is read per
        // manifest component.
        val componentNameDefault = ComponentName(this, "applock.password.fingerprint.default")
        val componentNameCalculator = ComponentName(this, "applock.password.fingerprint.calculator")
        val componentNameClock = ComponentName(this, "applock.password.fingerprint.clock")
        // The first enabled of default, calculator, clock wins. When none is explicitly enabled,
        // no marker is changed from the layout.
        if (packageManager.getComponentEnabledSetting(componentNameDefault) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            clockSelectView.visibility = View.INVISIBLE
            calculatorSelectView.visibility = View.INVISIBLE
            defaultSelectView.visibility = View.VISIBLE
        } else if (packageManager.getComponentEnabledSetting(componentNameCalculator) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            clockSelectView.visibility = View.INVISIBLE
            calculatorSelectView.visibility = View.VISIBLE
            defaultSelectView.visibility = View.INVISIBLE
        } else if (packageManager.getComponentEnabledSetting(componentNameClock) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            clockSelectView.visibility = View.VISIBLE
            calculatorSelectView.visibility = View.INVISIBLE
            defaultSelectView.visibility = View.INVISIBLE
        }
    }

    /**
     * Home is the toolbar up arrow; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
