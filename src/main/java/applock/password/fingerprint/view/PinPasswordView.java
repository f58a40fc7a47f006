package applock.password.fingerprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of dots above the pin keypad. The digits are kept in passwordBuilder; KeyguardPinView
 * appends to it and updates the dots.
 */
public class PinPasswordView extends LinearLayout {
    public StringBuilder passwordBuilder = new StringBuilder();
    public ImageView[] dotViews = new ImageView[0];
    public PasswordLengthListener passwordLengthListener;

    public PinPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The dots are the ImageView children, in layout order.
        List<ImageView> dots = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                dots.add((ImageView) child);
            }
        }
        dotViews = dots.toArray(new ImageView[0]);
    }

    public String getPassword() {
        return passwordBuilder.toString();
    }

    public void setPasswordLengthListener(PasswordLengthListener passwordLengthListener) {
        this.passwordLengthListener = passwordLengthListener;
    }

    /**
     * Marker for the owner of this view. KeyguardPinView casts the listener back to itself.
     */
    public interface PasswordLengthListener {
    }

}
