/*
 * Main screen with a toolbar, a drawer and bottom navigation switching between the home and
 * settings fragments. Both fragments are added once and toggled with hide and show, so neither is
 * recreated when the user switches tabs. The screen also starts SecureService, as a foreground
 * service on Android O and newer.
 */
package applock.password.fingerprint.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.ui.home.HomeFragment
import applock.password.fingerprint.activity.ui.setting.SettingFragment
import applock.password.fingerprint.lock.SecureService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_home.*
import unnamed.ActivityBinding
import unnamed.Registry

class HomeActivity :
    AppCompatActivity(),  NavigationBarView.OnItemSelectedListener {

    private lateinit var homeFragment : HomeFragment
    private lateinit var settingFragment : SettingFragment

    init {
        // The init block runs at construction, before onCreate.
        Registry.register(ActivityBinding::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val statusBarHelper = ImmersionBar.with(this)
        statusBarHelper.statusBarColor(R.color.toolbar_background)
        statusBarHelper.init()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        val fm = supportFragmentManager
        // On first creation both fragments are added under fixed tags, with settings hidden;
        // executePendingTransactions applies them at once so the fragments exist before the
        // listener can switch them.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment()
            settingFragment = SettingFragment()
            fm.beginTransaction().add(R.id.nav_host_fragment_activity_home, settingFragment, "TAG_SETTING").hide(settingFragment).commit()
            fm.beginTransaction()
                .add(R.id.nav_host_fragment_activity_home, homeFragment, "TAG_HOME").commit()
            fm.executePendingTransactions()
        }
        else {
            // After recreation the fragment manager restores the fragments, so they are found by
            // tag; a fallback instance created here is never added.
            homeFragment =
                fm.findFragmentByTag("TAG_HOME") as HomeFragment? ?: HomeFragment()
            settingFragment = fm.findFragmentByTag("TAG_SETTING") as SettingFragment?
                ?: SettingFragment()
        }
        val navView: BottomNavigationView = findViewById(R.id.navView)

        navView.setOnItemSelectedListener(this)

        // The toggle ties the toolbar button to the drawer, and syncState sets the button to match
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawerLayout),
            findViewById(R.id.toolbar),
            R.string.drawer_open, R.string.drawer_close
        )
        toggle.drawerArrowDrawable.color = Color.WHITE
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // A service started with startForegroundService must call startForeground shortly
        // afterwards, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, SecureService::class.java))
        } else {
            startService(Intent(this, SecureService::class.java))
        }
    }

    /**
     * Returning true for every item marks it selected. An id outside the two cases leaves the
     * begun transaction uncommitted.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        when (item.itemId) {
            R.id.navigation_home -> {
                transaction.hide(settingFragment).show(homeFragment)
                transaction.commit()
            }
            R.id.navigation_setting -> {
                transaction.hide(homeFragment).show(settingFragment)
                transaction.commit()
            }
        }
        return true
    }
}
