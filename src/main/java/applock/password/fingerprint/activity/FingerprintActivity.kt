/*
 * Runs fingerprint authentication over the lock overlay and closes itself once the lock is lifted.
 * Authentication starts in onCreate and a local broadcast receiver is registered there. The
 * activity binds to SecureService between onStart and onStop, and the callback reaches the overlay
 * only through that binding. A successful scan asks the service to remove the overlay, then
 * finishes. A cancel hides the fingerprint icon on the overlay.
 */
package applock.password.fingerprint.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import applock.password.fingerprint.lock.SecureService
import unnamed.FingerprintAuthenticator
import unnamed.FingerprintCallback
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import unnamed.OptionsHolder

class FingerprintActivity : AppCompatActivity() {

    private var secureService:SecureService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val authenticator = FingerprintAuthenticator()
            val options = OptionsHolder()
            authenticator.authenticate(this, options, callback)
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(unlockReceiver, IntentFilter().apply {
                    addAction("LockAppService.INTENT_ACTION_UNLOCK")
                })
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When onCreate failed before registering, unregisterReceiver throws
        // IllegalArgumentException, which this catch absorbs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // With flags 0 (no BIND_AUTO_CREATE) the binding does not create the service; it connects
        // only if SecureService is already running.
        bindService(Intent(this, SecureService::class.java), serviceConnection, BIND_FLAGS)
    }

    override fun onStop() {
        super.onStop()
        // Paired with the bind in onStart, so each start or stop cycle binds once and unbinds
        // once.
        unbindService(serviceConnection)
    }

    /**
     * secureService is null until the connection arrives, so each call on it uses a safe call and
     * does nothing before binding.
     */
    private val callback = object : FingerprintCallback {
        override fun onSuccess() {
            secureService?.removeOverlay(true)
            finish()
        }

        // Errors are ignored, leaving the activity open.
        override fun onError() {
        }

        override fun onCancel() {
            secureService?.let {
                it.overlay?.let {
                    it.fingerprintIcon?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Any broadcast with the unlock action closes the activity, whatever unlocked the app.
     */
    private inner class UnlockReceiver:BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
    private val unlockReceiver = UnlockReceiver()

    private inner class SecureServiceConnection:ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
           // The cast succeeds only for the LocalBinder that SecureService hands to binders.
           secureService = (service as SecureService.LocalBinder).getSecureService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
        }
    }

    companion object {
        private const val BIND_FLAGS = 0
    }
    private val serviceConnection = SecureServiceConnection()
}
