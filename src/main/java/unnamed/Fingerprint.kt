package unnamed

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

/** What the fingerprint screen hears from the sensor. */
interface FingerprintCallback {
    fun onSuccess()
    fun onError()
    fun onCancel()
}

/** One authentication's options: the signal that cancels it. */
class OptionsHolder {
    val cancellationSignal = CancellationSignal()
}

/** The framework FingerprintManager, null where the device has none. */
object FingerprintHelper {
    @JvmStatic
    fun getManager(context: Context): FingerprintManager? =
        context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?

    @JvmStatic
    fun isHardwareDetected(manager: FingerprintManager) = manager.isHardwareDetected

    @JvmStatic
    fun hasEnrolled(manager: FingerprintManager) = manager.hasEnrolledFingerprints()
}

/**
 * Listens for a finger: a recognised one is a success, a cancel (or lockout) hides the icon,
 * another error is reported; a finger that is not recognised leaves it listening.
 */
class FingerprintAuthenticator {
    fun authenticate(activity: Activity, options: OptionsHolder, callback: FingerprintCallback) {
        val manager = FingerprintHelper.getManager(activity) ?: throw IllegalStateException("No fingerprint hardware")
        manager.authenticate(null, options.cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                callback.onSuccess()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) callback.onCancel() else callback.onError()
            }
        }, null)
    }
}
