package applock.password.fingerprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A key of the pin keypad.
 */
public class NumPadButton extends Button {

    public NumPadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
