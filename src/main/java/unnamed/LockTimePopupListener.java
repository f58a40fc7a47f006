/*
 * Builds and shows, on each click of a locked app's option icon, a small popup for choosing that
 * app's re-lock delay. The click reads the app from the shared reference, inflates the popup
 * layout, measures it, and places it at the right screen edge below the icon or, if it does not
 * fit there, higher up. It then shows the app icon, pre-checks the radio button matching the app's
 * current delay, and only afterwards hands the group and popup to a PopupCheckListener that
 * handles the user's choice.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

import applock.applocker.lockapps.fingerprint.lock.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class LockTimePopupListener implements View.OnClickListener {
    public final LockedAppsAdapter owner;
    public final LockedAppsAdapter.LockedAppViewHolder holder;
    /**
     * Shared holder whose element is read at click time, so the popup uses whatever app it holds
     * then.
     */
    public final ObjectRef app;

    public LockTimePopupListener(LockedAppsAdapter owner, LockedAppsAdapter.LockedAppViewHolder holder, ObjectRef app) {
        this.owner = owner;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final void onClick(final View view) {
        View optionImageView = this.holder.getOptionView();
        Context context = optionImageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "holder.optionImageView.context");
        // The element must be an AppMeta or the cast throws.
        AppMeta lockedApp = (AppMeta)this.app.element;
        final PopupWindow popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lock_time, null);
        Intrinsics.checkNotNullExpressionValue(contentView, "from(context).inflate(R.\u2026ut.popup_lock_time, null)");
        popupWindow.setContentView(contentView);
        // The popup takes the size of its content.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources resources = context.getApplicationContext().getResources();
        float density = resources.getDisplayMetrics().density;
        // Elevation in pixels from a 6-unit base, for example density 2 gives 12.5.
        popupWindow.setElevation(0.5f + (6.0f * density));
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        optionImageView.getLocationOnScreen(anchorLocation);
        boolean showAbove = true;
        int height = optionImageView.getHeight();
        Context anchorContext = optionImageView.getContext();
        Resources anchorResources = anchorContext.getResources();
        int dimensionPixelSize = 0;
        int screenHeight = anchorResources.getDisplayMetrics().heightPixels;
        // Status bar height, read from the framework's internal dimen resource
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            // Any failure here (missing class or field, wrong type) is caught and leaves the size
            // at 0, which triggers the fallback below.
            Object instance = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int identifier = (Integer) field.get(instance);
            Context applicationContext = anchorContext.getApplicationContext();
            dimensionPixelSize = applicationContext.getResources().getDimensionPixelSize(identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dimensionPixelSize == 0) {
            Resources appResources = anchorContext.getApplicationContext().getResources();
            float appDensity = appResources.getDisplayMetrics().density;
            // Fallback of 25 density units rounded to pixels, for example density 2 gives 50.
            dimensionPixelSize = (int) (25.0f * appDensity + 0.5f);
        }
        int availableHeight  = screenHeight - dimensionPixelSize;
        Resources screenResources = optionImageView.getContext().getResources();
        int width = screenResources.getDisplayMetrics().widthPixels;
        // Unspecified measure specs let the content report its natural size before it is shown.
        contentView.measure(0, 0);
        int measuredHeight = contentView.getMeasuredHeight();
        int measuredWidth = contentView.getMeasuredWidth();
        int anchorY = anchorLocation[1];
        int spaceBelow = availableHeight  - anchorY - height;
        // Example: screen 2000, status bar 50, icon at y 1800 and 48 high leaves 102 below; a
        // 300-high popup does not fit, so it goes above.
        if (spaceBelow >= measuredHeight)
            showAbove = false;

        // Not enough room below the anchor: show the popup above it
        if (showAbove) {
            location[0] = width - measuredWidth;
            // Continuing the example, the top lands at 1800 - 150 = 1650.
            location[1] = (anchorY - (measuredHeight / 2));
        } else {
            location[0] = (width - measuredWidth);
            // Below the icon, the top starts at its vertical middle.
            location[1] = (anchorY + (height / 2));
        }

        float marginDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Shifts the popup 12 density units in from the right edge, for example 36 pixels at
        // density 3.
        int popupX = location[0] - ((int)(12.0f * marginDensity + 0.5f));
        location[0] = popupX;
        // The coordinates are from the top-left of the screen.
        popupWindow.showAtLocation(contentView, Gravity.TOP | Gravity.START, popupX, location[1]);
        View iconView = contentView.findViewById(R.id.appIconImageView);
        Intrinsics.checkNotNullExpressionValue(iconView, "view.findViewById(R.id.appIconImageView)");
        ((ImageView)iconView).setImageDrawable(lockedApp.getIcon());
        View radioGroupView = contentView.findViewById(R.id.radioGroup);
        Intrinsics.checkNotNullExpressionValue(radioGroupView, "view.findViewById(R.id.radioGroup)");
        final RadioGroup radioGroup = (RadioGroup)radioGroupView;
        // A negative per-app delay falls back to the global setting
        int lockDelay = lockedApp.getReLockMode();
        Integer delay;
        if (lockDelay < 0) {
            LockSetting setting = SettingsHolder.lockSetting;
            delay = setting == null ? null : setting.getReLockTime();
        } else {
            delay = lockDelay;
        }
        // Only the delays 0, 1, 30, 60 and 600 map to a button; any other value or a null leaves
        // none checked.
        if (delay != null && delay == 0) {
            radioGroup.check(R.id.rb_1);
        }
        else if (delay != null && delay == 1) {
            radioGroup.check(R.id.rb_2);
        }
        else if (delay != null && delay == 30) {
            radioGroup.check(R.id.rb_3);
        }
        else if (delay != null && delay == 60) {
            radioGroup.check(R.id.rb_4);
        }
        else if (delay != null && delay == 600) {
            radioGroup.check(R.id.rb_5);
        }
        // Attached after the pre-check so selecting the current value does not fire the listener.
        radioGroup.setOnCheckedChangeListener(new PopupCheckListener(lockedApp, popupWindow));
    }
}
