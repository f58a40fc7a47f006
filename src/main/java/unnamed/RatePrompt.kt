package unnamed

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import applock.applocker.lockapps.fingerprint.lock.R

/**
 * The rate prompt, shown over other apps as soon as it is built; its close control stores the
 * answer and removes it (ActionClickListener 4).
 */
class RatePrompt(val context: Context) {
    val rateView: View = LayoutInflater.from(context).inflate(R.layout.window_rate, null)

    init {
        rateView.findViewById<View>(R.id.rateCloseView).setOnClickListener(ActionClickListener(4, this))
        val params = WindowManager.LayoutParams()
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.format = PixelFormat.TRANSLUCENT
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(rateView, params)
    }
}
