package unnamed;

import android.view.View;

import applock.applocker.lockapps.fingerprint.lock.R;

public final class ToggleAccessibilityDelegate extends AccessibilityDelegateBase {
    public final com.google.android.material.datepicker.c calendar;

    public ToggleAccessibilityDelegate(com.google.android.material.datepicker.c calendar) {
        this.calendar = calendar;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoWrapper nodeInfo) {
        // Defaults are filled first so the label set after is kept; visibility 0 is View.VISIBLE.
        defaultDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo.info);
        // The label names the selection the toggle switches to
        nodeInfo.setLabel(calendar.k0.getVisibility() == 0
                ? calendar.l().getString(R.string.mtrl_picker_toggle_to_year_selection)
                : calendar.l().getString(R.string.mtrl_picker_toggle_to_day_selection));
    }
}
