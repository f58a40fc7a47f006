/*
 * Guides the user through granting usage access and the overlay permission, ticking each row once
 * it is granted. onResume re-checks both on every return. When both are held, it starts
 * SecureService with the "SetUp" extra, opens HomeActivity and closes. UsageCheckTask and
 * OverlayCheckTask poll every 200 ms, and once their permission is granted they bring this screen
 * back, so onResume runs again.
 */
package applock.password.fingerprint.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.lock.SecureService

import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_permission.*

import unnamed.ActionClickListener
import unnamed.ClickRouter
import unnamed.EventTracker
import unnamed.PermissionHelper

class PermissionActivity : AppCompatActivity() {
    /**
     * Each grant is logged at most once per instance; a new instance starts with both flags false
     * and logs already-held permissions again.
     */
    var usageLogged = false
    var overlayLogged = false
    val permissionHelper = PermissionHelper(this)
    /**
     * This is a main-looper handler, so both polling tasks run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    val usageCheckTask = UsageCheckTask()
    val overlayCheckTask = OverlayCheckTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.background)
            fitsSystemWindows(true)
            init()
        }
        usageLayout.setOnClickListener(ClickRouter(1, this))
        floatWindowLayout.setOnClickListener(ActionClickListener(2, this))
    }

    override fun onResume() {
        super.onResume()
        // Counts the permissions held, and only 2 moves on. Example: usage granted without overlay
        // gives 1, so the usage row is ticked and disabled and the screen stays.
        var granted = 0
        if (permissionHelper.hasUsageAccess()) {
            if(!usageLogged){
                usageLogged=true
                EventTracker.logEvent("grantUsage")
            }
            UsageImageView.setImageResource(R.drawable.ic_selected)
            usageLayout.isClickable = false
            granted++
        }
        if (Settings.canDrawOverlays(permissionHelper.context)) {
            if(!overlayLogged){
                overlayLogged=true
                EventTracker.logEvent("grantFloat")
            }
            overlayImageView.setImageResource(R.drawable.ic_selected)
            floatWindowLayout.isClickable = false
            granted++
        }
        if (granted == 2) {
            val serviceIntent = Intent(this, SecureService::class.java)
            serviceIntent.putExtra("SetUp", true)
            // startForegroundService exists only from API 26, so older devices fall back to
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    // The checks that the rows post end with this screen.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(usageCheckTask)
        handler.removeCallbacks(overlayCheckTask)
    }

    // Polls until usage access is granted, then brings this screen back to the front.
    inner class UsageCheckTask : Runnable {

        override fun run() {
            if (permissionHelper.hasUsageAccess()) {
                // CLEAR_TOP with SINGLE_TOP brings back the existing instance rather than a new
                // one, so its onResume re-checks both permissions.
                val intent = Intent(this@PermissionActivity, PermissionActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                startActivity(intent)
                return
            }
            // Checks again every 200 ms until access is granted (onDestroy ends it sooner).
            handler.postDelayed(usageCheckTask, 200)
        }
    }

    // Polls until the overlay permission is granted, then brings this screen back to the front.
    inner class OverlayCheckTask : Runnable {

        override fun run() {
            if (Settings.canDrawOverlays(permissionHelper.context)) {
                // Uses the same flags as UsageCheckTask, so the existing instance returns and
                // re-checks in onResume.
                val intent = Intent(this@PermissionActivity, PermissionActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                startActivity(intent)
                return
            }
            // Checks again every 200 ms until the overlay permission is granted (onDestroy ends
            // it sooner).
            handler.postDelayed(overlayCheckTask, 200)
        }
    }
}
