/*
 * Saves a rating choice to the "applock_data" preferences, recording the flag and the current time
 * and incrementing rateCount by one on each call.
 */
package unnamed

import android.content.Context

class RateSaver(
    private val context: Context,
    private val rated: Boolean
) {
    operator fun invoke() {
        val pref = context.getSharedPreferences("applock_data", Context.MODE_PRIVATE)
        val count = pref.getInt("rateCount", 0)
        // The inner apply is Kotlin's scope function for the editor puts. The outer apply() writes
        // asynchronously, whereas commit() would block.
        pref
            .edit()
            .apply {
                putBoolean("rate", rated)
                putLong("rateTime", System.currentTimeMillis())
                putInt("rateCount", count + 1)
            }.apply()
    }
}
