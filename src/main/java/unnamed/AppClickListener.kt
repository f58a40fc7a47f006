package unnamed

import android.view.View
import android.widget.PopupWindow
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import applock.applocker.lockapps.fingerprint.lock.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * A tap on a row: 0 in "Lock" removes the app from the store, 1 in "Unlock" stores it as locked.
 * Both lists follow the store.
 */
class AppClickListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    private val app: ObjectRef<AppMeta>,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (action == 0) {
            EventTracker.logEvent("unlockApp")
            GlobalScope.launch(Dispatchers.IO) { unlockApp(app) }
        } else {
            EventTracker.logEvent("lockApp")
            app.element.locked = true
            GlobalScope.launch(Dispatchers.IO) { LockAppTask(app).run() }
        }
    }
}

/** Stores the re-lock choice of the popup for its app, then closes the popup. */
class PopupCheckListener(private val app: AppMeta, private val popupWindow: PopupWindow) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val index = intArrayOf(R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5).indexOf(checkedId)
        if (index < 0) return
        app.reLockMode = RELOCK_TIMES[index]
        GlobalScope.launch(Dispatchers.IO, block = UpdateAppTask(app))
        popupWindow.dismiss()
    }
}
