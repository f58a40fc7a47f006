package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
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
    public final ObjectRef app;

    public LockTimePopupListener(LockedAppsAdapter owner, LockedAppsAdapter.LockedAppViewHolder holder, ObjectRef app) {
        this.owner = owner;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final void onClick(final View it) {
        View optionImageView = this.holder.getOptionView();
        Context context = optionImageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "holder.optionImageView.context");
        AppMeta childrenSystemApp = (AppMeta)this.app.element;
        final PopupWindow popupWindow = new PopupWindow(context);
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_lock_time, null);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(context).inflate(R.\u2026ut.popup_lock_time, null)");
        popupWindow.setContentView(inflate);
        // -2 is WRAP_CONTENT, so the popup takes the size of its content.
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        Resources resources = context.getApplicationContext().getResources();
        float density = resources.getDisplayMetrics().density;
        // 6dp elevation rounded to pixels, e.g. density 2 gives 12.5.
        popupWindow.setElevation(0.5f + (6.0f * density));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent background drawable lets outside touches dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        optionImageView.getLocationOnScreen(anchorLocation);
        boolean needZero = true;
        int height = optionImageView.getHeight();
        Context appOnClickListener = optionImageView.getContext();
        Resources resources2 = appOnClickListener.getResources();
        int dimensionPixelSize = 0;
        int screenHeight = resources2.getDisplayMetrics().heightPixels;
        // Status bar height, read from the framework's internal dimen resource
        try {
            // Reflection on an internal class may fail; any exception leaves the size at 0 for the
            // fallback below.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object instance = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int identifier = (Integer) field.get(instance);
            Context applicationContext = appOnClickListener.getApplicationContext();
            dimensionPixelSize = applicationContext.getResources().getDimensionPixelSize(identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dimensionPixelSize == 0) {
            Resources resources3 = appOnClickListener.getApplicationContext().getResources();
            float density2 = resources3.getDisplayMetrics().density;
            // 25dp fallback, e.g. density 3 gives 75 pixels.
            dimensionPixelSize = (int) (25.0f * density2 + 0.5f);
        }
        // Screen height without the status bar, the limit the popup must fit above.
        int statusSize  = screenHeight - dimensionPixelSize;
        Resources resources4 = optionImageView.getContext().getResources();
        int width = resources4.getDisplayMetrics().widthPixels;
        // Unspecified specs make the content report its natural size before it is shown.
        inflate.measure(0, 0);
        int measuredHeight = inflate.getMeasuredHeight();
        int measuredWidth = inflate.getMeasuredWidth();
        int anchorY = anchorLocation[1];
        // e.g. limit 1800, anchor top 1500, anchor height 100 leaves 200; a 250-pixel popup then
        // goes above.
        int spaceBelow = statusSize  - anchorY - height;
        if (spaceBelow >= measuredHeight)
            needZero = false;

        // Not enough room below the anchor: show the popup above it
        if (needZero) {
            location[0] = width - measuredWidth;
            location[1] = (anchorY - (measuredHeight / 2));
        } else {
            location[0] = (width - measuredWidth);
            location[1] = (anchorY + (height / 2));
        }

        float density3 = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Keeps a 12dp margin from the right screen edge, e.g. 24 pixels at density 2.
        int popupX = location[0] - ((int)(12.0f * density3 + 0.5f));
        location[0] = popupX;
        // 8388659 is TOP | START, so the coordinates are from the top-left of the screen.
        popupWindow.showAtLocation(inflate, 8388659, popupX, location[1]);
        View findViewById = inflate.findViewById(R.id.appIconImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.appIconImageView)");
        ((ImageView)findViewById).setImageDrawable(childrenSystemApp.getIcon());
        View findViewById2 = inflate.findViewById(R.id.radioGroup);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.radioGroup)");
        final RadioGroup radioGroup = (RadioGroup)findViewById2;
        // A negative per-app delay falls back to the global setting
        int lockDelay = childrenSystemApp.getReLockMode();
        Integer delay;
        if (lockDelay < 0) {
            LockSetting setting = SettingsHolder.lockSetting;
            // With no settings loaded, delay stays null and no option is checked.
            delay = setting == null ? null : setting.getReLockTime();
        } else {
            delay = lockDelay;
        }
        // Only 0, 1, 30, 60 and 600 map to an option; any other value leaves the group unchecked.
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
        // Set after the initial check so that preselection does not trigger the listener.
        radioGroup.setOnCheckedChangeListener(new PopupCheckListener(childrenSystemApp, popupWindow));
    }
}
