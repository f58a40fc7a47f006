/*
 * Holds one app's listing and lock settings; equality and hashing use packageName alone, so two
 * entries for the same package count as one.
 */
package unnamed

import android.graphics.drawable.Drawable

data class AppMeta(
    var packageName: String,
    var appName: String,
    var activity: String,
    var icon: Drawable?,
    var locked: Boolean,
    var reLockMode: Int = -1,
    var password: String = "",
    var fingerprint: Int = -1
) {
    /**
     * The no-argument form leaves empty strings, a null icon and an unlocked state.
     */
    constructor() : this("", "", "", null, false)

    override fun equals(other: Any?): Boolean {
        return if (other is AppMeta) {
            other.packageName == this.packageName
        } else false
    }

    /** Hashed by packageName alone too, so that equal entries hash alike. */
    override fun hashCode(): Int = packageName.hashCode()
}
