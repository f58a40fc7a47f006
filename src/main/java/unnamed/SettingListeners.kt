package unnamed

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FakeAppIconActivity
import applock.password.fingerprint.activity.ModifyPasswordActivity
import applock.password.fingerprint.activity.ui.setting.SettingFragment
import applock.password.fingerprint.data.LockDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The re-lock choices, as stored (seconds, or 0 and 1 for the two rules) and as shown. */
val RELOCK_TIMES = intArrayOf(0, 1, 30, 60, 600)
val RELOCK_LABELS = intArrayOf(R.string.relock_0, R.string.relock_1, R.string.relock_30, R.string.relock_60, R.string.relock_600)

/** Stores the lock settings in memory and in the database. */
fun storeLockSetting(setting: LockSetting) {
    SettingsHolder.lockSetting = setting
    GlobalScope.launch(Dispatchers.IO) { LockDatabase.get().settingsDao().store(setting) }
}

/** Heard while SettingFragment sets the switches from the stored values: nothing is stored. */
class ToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
    }
}

/** 0: the fingerprint switch, 1: the invisible-pattern switch, 2: the vibrate switch; a change is stored. */
class SettingToggleListener(private val which: Int, private val settings: LockSetting?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        val setting = SettingsHolder.lockSetting ?: settings ?: LockSetting()
        when (which) {
            0 -> setting.fingerprint = checked
            1 -> setting.invisible = checked
            else -> setting.vibrate = checked
        }
        storeLockSetting(setting)
    }
}

/** 0: the re-lock time chooser, stored on choice; 1: the fake icon screen. */
class NavigationListener(private val fragment: SettingFragment, private val row: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = fragment.requireContext()
        if (row == 1) {
            context.startActivity(Intent(context, FakeAppIconActivity::class.java))
            return
        }
        val setting = SettingsHolder.lockSetting ?: LockSetting()
        val labels = RELOCK_LABELS.map { context.getString(it) }.toTypedArray()
        AlertDialog.Builder(context)
            .setSingleChoiceItems(labels, RELOCK_TIMES.indexOf(setting.reLockTime)) { dialog, which ->
                setting.reLockTime = RELOCK_TIMES[which]
                storeLockSetting(setting)
                dialog.dismiss()
            }
            // The fragment refreshes the row's label when the chooser closes.
            .setOnDismissListener(fragment)
            .show()
    }
}

/** 0: pick PIN or pattern, then change it; 1: change the password of the stored type. */
class OptionListener(private val fragment: SettingFragment, private val row: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = fragment.requireContext()
        if (row == 1) {
            context.startActivity(Intent(context, ModifyPasswordActivity::class.java))
            return
        }
        val types = arrayOf(context.getString(R.string.pin), context.getString(R.string.pattern))
        AlertDialog.Builder(context)
            .setItems(types) { _, which ->
                context.startActivity(Intent(context, ModifyPasswordActivity::class.java).putExtra("type", which + 1))
            }
            .show()
    }
}
