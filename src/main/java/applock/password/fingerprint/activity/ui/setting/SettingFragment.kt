/*
 * Shows the app-lock settings screen and keeps its controls in step with the values held in
 * SettingsHolder. onCreateView inflates the layout, checks that each expected child exists, and
 * keeps the interactive ones in a binding that lives until onDestroyView. onViewCreated attaches
 * click listeners to the four row views. Each time the screen returns, onResume reads lockSetting
 * and settings, restores the three switches, the lock-type label and the re-lock label, and then
 * attaches the listeners that react to user toggles. onDismiss repeats the re-lock label step when
 * a dialog closes, so both places must map the same reLockTime values.
 */
package applock.password.fingerprint.activity.ui.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import applock.applocker.lockapps.fingerprint.lock.R
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.FragmentSettingBinding
import unnamed.LoadTask
import unnamed.NavigationListener
import unnamed.OptionListener
import unnamed.SettingToggleListener
import unnamed.SettingsHolder
import unnamed.ToggleListener
import unnamed.ViewBindingUtils

/**
 * Implements DialogInterface.OnDismissListener so that it can itself be handed to a dialog as its
 * dismiss callback; OptionListener and NavigationListener both receive this fragment along with an
 * index.
 */
class SettingFragment : Fragment(), DialogInterface.OnDismissListener {
    /**
     * Holds the views used after creation. It is non-null only between onCreateView and
     * onDestroyView, and every binding!! in this class relies on being called inside that window.
     */
    private var binding: FragmentSettingBinding? = null

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // LoadTask runs on the IO dispatcher in GlobalScope, so the coroutine is not cancelled
        // with this fragment, and nothing here waits for it to finish before onResume reads
        // SettingsHolder.
        GlobalScope.launch(Dispatchers.IO, block = LoadTask())
    }

    override fun onResume(
    ) {
        super.onResume()
        // The snapshot is taken once per resume; the same object is read for the switch states and
        // handed to each SettingToggleListener below. When it is null, all three switches show
        // off.
        val settings = SettingsHolder.lockSetting
        binding!!.apply {
            // Setting isChecked in code fires whichever checked-change listener is attached.
            // ToggleListener is therefore installed first to receive the restore, and
            // SettingToggleListener is attached only after the states are set. Swapping this order
            // would send the restored values to SettingToggleListener as if the user had toggled
            // them.
            fingerprintSwitch.setOnCheckedChangeListener(ToggleListener())
            vibrateSwitch.setOnCheckedChangeListener(ToggleListener())
            invisibleSwitch.setOnCheckedChangeListener(ToggleListener())
            fingerprintSwitch.isChecked = settings?.fingerprint ?: false
            vibrateSwitch.isChecked = settings?.vibrate ?: false
            invisibleSwitch.isChecked = settings?.invisible ?: false
        }
        // The index passed does not follow view order: fingerprint uses 0, invisible uses 1 and
        // vibrate uses 2, so a new switch needs an index that matches what SettingToggleListener
        // expects.
        binding!!.fingerprintSwitch.setOnCheckedChangeListener(SettingToggleListener(0, settings))
        binding!!.vibrateSwitch.setOnCheckedChangeListener(SettingToggleListener(2, settings))
        binding!!.invisibleSwitch.setOnCheckedChangeListener(SettingToggleListener(1, settings))
        val lock = SettingsHolder.settings
        // Lock type 2 is shown as pattern, anything else as PIN
        var isPattern = lock != null && lock.mode == 2
        // requireContext throws IllegalStateException if the fragment is not attached, which
        // cannot happen during onResume.
        binding!!.typeContent.text = requireContext().getText(if (isPattern) R.string.pattern else R.string.pin)
        // Only the values 1, 30, 60, 600 and 0 pick a label. Null or any other value leaves
        // timeContent with the text it already had, from the layout or an earlier resume.
        // onDismiss holds the same table, so a new value has to be added in both places.
        when (settings?.reLockTime) {
            1 -> {
                binding!!.timeContent.setText(R.string.relock_1)
            }
            30 -> {
                binding!!.timeContent.setText(R.string.relock_30)
            }
            60 -> {
                binding!!.timeContent.setText(R.string.relock_60)
            }
            600 -> {
                binding!!.timeContent.setText(R.string.relock_600)
            }
            0 -> {
                binding!!.timeContent.setText(R.string.relock_0)
            }
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // The binding is already set here because onCreateView runs before onViewCreated. The
        // index selects the action inside each listener: NavigationListener gets 0 for the re-lock
        // row and 1 for the fake-icon row, and OptionListener gets 0 for the lock-type row and 1
        // for the change-password row.
        binding!!.apply {
            timeView.setOnClickListener(NavigationListener(this@SettingFragment, 0))
            lockTypeView.setOnClickListener(OptionListener(this@SettingFragment, 0))
            fakeIconView.setOnClickListener(NavigationListener(this@SettingFragment, 1))
            changePasswordView.setOnClickListener(OptionListener(this@SettingFragment, 1))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        // Every child view of the layout is required; the first missing one fails with its resource name
        val changePasswordView: ConstraintLayout = ViewBindingUtils.findChildViewById(view, R.id.changePasswordView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.changePasswordView)))
        // Views looked up without keeping the result are only checked for presence; they cannot be
        // reached through the binding afterwards.
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.fakeIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fakeIcon)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.fakeIconContent) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fakeIconContent)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.fakeIconNextView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fakeIconNextView)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.fakeIconTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fakeIconTitle)))
        val fakeIconView: ConstraintLayout = ViewBindingUtils.findChildViewById(view, R.id.fakeIconView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fakeIconView)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.fingerprintIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fingerprintIcon)))
        val fingerprintSwitch: SwitchCompat = ViewBindingUtils.findChildViewById(view, R.id.fingerprintSwitch) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fingerprintSwitch)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.fingerprintTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fingerprintTitle)))
        ViewBindingUtils.findChildViewById<ConstraintLayout>(view, R.id.fingerprintView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fingerprintView)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.invisibleIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.invisibleIcon)))
        val invisibleSwitch: SwitchCompat = ViewBindingUtils.findChildViewById(view, R.id.invisibleSwitch) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.invisibleSwitch)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.invisibleTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.invisibleTitle)))
        ViewBindingUtils.findChildViewById<ConstraintLayout>(view, R.id.invisibleView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.invisibleView)))
        val lockTypeView: ConstraintLayout = ViewBindingUtils.findChildViewById(view, R.id.lockTypeView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.lockTypeView)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.pswIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.pswIcon)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.psw_next) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.psw_next)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.pswTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.pswTitle)))
        val timeContent: TextView = ViewBindingUtils.findChildViewById(view, R.id.timeContent) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.timeContent)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.timeIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.timeIcon)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.timeNextView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.timeNextView)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.timeTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.timeTitle)))
        val timeView: ConstraintLayout = ViewBindingUtils.findChildViewById(view, R.id.timeView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.timeView)))
        val typeContent: TextView = ViewBindingUtils.findChildViewById(view, R.id.typeContent) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.typeContent)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.typeIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.typeIcon)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.type_next) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.type_next)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.typeTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.typeTitle)))
        ViewBindingUtils.findChildViewById<ImageView>(view, R.id.vibrateIcon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.vibrateIcon)))
        val vibrateSwitch: SwitchCompat = ViewBindingUtils.findChildViewById(view, R.id.vibrateSwitch) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.vibrateSwitch)))
        ViewBindingUtils.findChildViewById<TextView>(view, R.id.vibrateTitle) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.vibrateTitle)))
        ViewBindingUtils.findChildViewById<ConstraintLayout>(view, R.id.vibrateView) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.vibrateView)))
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        // Only the ten views that later methods use are stored, with the root passed first.
        val binding = FragmentSettingBinding(root, changePasswordView, fakeIconView, fingerprintSwitch, invisibleSwitch, lockTypeView, timeContent, timeView, typeContent, vibrateSwitch)
        this.binding = binding
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy. Until onCreateView runs
        // again, any binding!! access throws NullPointerException.
        binding = null
    }

    /**
     * Reads the re-lock time again so the label matches a value changed while a dialog was open.
     * It needs a live binding. After onDestroyView() clears it, a dismiss arriving here throws.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        when (SettingsHolder.lockSetting?.reLockTime) {
            1 -> {
                binding!!.timeContent.setText(R.string.relock_1)
            }
            30 -> {
                binding!!.timeContent.setText(R.string.relock_30)
            }
            60 -> {
                binding!!.timeContent.setText(R.string.relock_60)
            }
            600 -> {
                binding!!.timeContent.setText(R.string.relock_600)
            }
            0 -> {
                binding!!.timeContent.setText(R.string.relock_0)
            }
        }
    }
}
