/*
 * A data class whose defaults make LockSetting() have id 1000, fingerprint and vibration on,
 * attempt 3, and every other field off or zero.
 */
package unnamed

data class LockSetting(
    val id: Int = 1000,
    var fingerprint: Boolean = true,
    var vibrate: Boolean = true,
    var invisible: Boolean = false,
    var reLockTime: Int = 0,
    var fakeIcon: Int = 0,
    var alertError: Boolean = false,
    var attempt: Int = 3,
    var spyCamera: Boolean = false,
    var fakeCrash: Boolean = false,
    var newAppAlert: Boolean = false
)
