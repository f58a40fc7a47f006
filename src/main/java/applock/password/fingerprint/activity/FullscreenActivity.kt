/*
 * Entry screen that decides where the app opens. It hides the system bars, then waits until
 * SettingsHolder is loaded before routing. Routing sends the user to password setup when no PIN or
 * pattern is stored. Otherwise it sends the user to the permission screen when usage access or
 * overlay permission is missing, and to HomeActivity when both are granted. Every route finishes
 * this activity.
 */
package applock.password.fingerprint.activity

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import applock.applocker.lockapps.fingerprint.lock.R
import kotlinx.android.synthetic.main.activity_fullscreen.*
import unnamed.SettingsHolder
import unnamed.SettingsObserver

open class FullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // API 30 and newer hide bars through WindowInsetsController; older versions use the
            // system UI visibility flags.
            screenContent.windowInsetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            screenContent.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        // When settings are not loaded yet, routing is handed to a SettingsObserver that holds
        // this activity.
        if (SettingsHolder.loaded) route() else SettingsHolder.callback = SettingsObserver(this)

    }

    fun route() {
        val password = SettingsHolder.settings
        // Either a non-empty PIN or a non-empty pattern counts as a password. A null password goes
        // to password setup.
        if ((!(password?.pin).isNullOrEmpty()) || ((!(password?.pattern).isNullOrEmpty()))){
            checkPermissionsAndNavigate()
        }else{
            val intent = Intent(this, SecurePasswordActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Usage access is an app op: MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission
     * check, and any other mode counts only when it is MODE_ALLOWED.
     */
    private fun checkPermissionsAndNavigate() {
        val appOps = getSystemService(APP_OPS_SERVICE) as AppOpsManager
        val mode =
          appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
              android.os.Process.myUid(), getPackageName());
        val granted = if (mode == AppOpsManager.MODE_DEFAULT) {
            checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else {
            (mode == AppOpsManager.MODE_ALLOWED)
        }

        // Both usage access and draw-over-apps must be granted; if either is missing,
        // PermissionActivity opens.
        if (!granted || !Settings.canDrawOverlays(this)) {
            val intent = Intent(this, PermissionActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The empty body skips super, so Back never leaves this screen.
     */
    override fun onBackPressed() {
    }

}
