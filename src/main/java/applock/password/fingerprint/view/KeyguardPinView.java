/*
 * Numeric keypad view for PIN entry that collects up to six digits into its PinPasswordView. That
 * view's passwordBuilder holds the typed text, and its dotViews show one filled dot per digit.
 * Digit and delete taps, plus the matching hardware keys via onKeyDown, all go through onClick.
 * onClick edits the builder, updates the dot drawable and reports to the OnPinListener:
 * onPinCleared when the entry becomes empty, onPinComplete with the password when it reaches six
 * digits. onFinishInflate must run first, since it looks up the child views, fills the button
 * array and registers this view as the click and length listener.
 */
package applock.password.fingerprint.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import applock.applocker.lockapps.fingerprint.lock.R;

/**
 * The pin view used for pin lock
 */
public class KeyguardPinView extends LinearLayout implements View.OnClickListener, PinPasswordView.PasswordLengthListener {
    public NumPadButton enterButton;
    public NumPadButton deleteButton;
    public PinPasswordView pinPasswordView;
    /**
     * Receives the cleared and complete events; while it is null those events are dropped.
     */
    public OnPinListener onPinListener;

    /**
     * Index i holds the key for digit i, as filled in onFinishInflate, and onKeyDown relies on
     * that order.
     */
    public Button[] buttons = new Button[10];
    /**
     * On by default; when on, every handled tap vibrates even if haptics are turned off for the
     * view or the system.
     */
    public boolean tactileFeedbackEnabled = true;

    public KeyguardPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the entry and resets every dot without notifying onPinListener.
     */
    public void clearPin() {
        PinPasswordView view = pinPasswordView;
        view.passwordBuilder.delete(0, view.passwordBuilder.length());
        for (ImageView imageView : view.dotViews) {
            imageView.setImageResource(R.drawable.pin_password_default);
        }
    }

    /**
     * Marks every dot as an error but leaves the typed digits in place; clearPin resets both.
     */
    public void showError() {
        for (ImageView imageView : pinPasswordView.dotViews) {
            imageView.setImageResource(R.drawable.pin_password_error);
        }
    }

    public Button[] getButtons() {
        return buttons;
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            PinPasswordView view = pinPasswordView;
            // On an empty entry nothing is removed, but the tap still gives haptic feedback below.
            if (view.passwordBuilder.length() > 0) {
                // The last dot is reset before its character is removed, while length minus one
                // still indexes it. For example, with 3 digits dotViews[2] is reset and the length
                // drops to 2.
                view.dotViews[view.passwordBuilder.length() - 1].setImageResource(R.drawable.pin_password_default);
                view.passwordBuilder.deleteCharAt(view.passwordBuilder.length() - 1);

                PinPasswordView.PasswordLengthListener lengthListener = view.passwordLengthListener;
                if (lengthListener != null) {
                    int length = view.passwordBuilder.length();
                    // The cast assumes the length listener is a KeyguardPinView, which
                    // onFinishInflate ensures by registering this view.
                    KeyguardPinView owner = (KeyguardPinView) lengthListener;
                    if (length == 0) {
                        if (owner.onPinListener != null) {
                            owner.onPinListener.onPinCleared();
                        }
                    } else if (length == 6) {
                        if (owner.onPinListener != null) {
                            owner.onPinListener.onPinComplete(owner.pinPasswordView.getPassword());
                        }
                    }
                }
            }
            if (tactileFeedbackEnabled) {
                // The two ignore flags make the vibration happen regardless of the view and global
                // haptic settings.
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (v == enterButton) {

        } else {
            // Linear search for the tapped digit key; a view that matches none of the keys falls
            // through to the break and is ignored.
            int i = 0;
            while (true) {
                if (i < buttons.length) {
                    if (v == buttons[i]) {
                        PinPasswordView view = pinPasswordView;
                        // The button's label, not its array index, is what gets appended to the
                        // entry.
                        String text = ((Button) v).getText().toString();
                        // Taps beyond six digits are dropped but still vibrate. For example, with
                        // 5 digits a tap appends the sixth, lights dotViews[5] and calls
                        // onPinComplete with the six-digit password.
                        if (view.passwordBuilder.length() < 6) {
                            view.passwordBuilder.append(text);
                            view.dotViews[view.passwordBuilder.length() - 1].setImageResource(R.drawable.pin_password_entry);

                            PinPasswordView.PasswordLengthListener lengthListener = view.passwordLengthListener;
                            if (lengthListener != null) {
                                int length = view.passwordBuilder.length();
                                KeyguardPinView owner = (KeyguardPinView) lengthListener;
                                if (length == 0) {
                                    if (owner.onPinListener != null) {
                                        owner.onPinListener.onPinCleared();
                                    }
                                } else if (length == 6) {
                                    if (owner.onPinListener != null) {
                                        owner.onPinListener.onPinComplete(owner.pinPasswordView.getPassword());
                                    }
                                }
                            }
                        }
                        if (tactileFeedbackEnabled) {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        }
                        return;
                    } else {
                        i++;
                    }
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode
                == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Enter-like keys are forwarded to the enter button's own click handling.
            enterButton.performClick();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Backspace reuses the delete-button path in onClick.
            deleteButton.performClick();
            return true;
        }

        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes for 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7 and
            // clicks buttons[7].
            int digit = keyCode - KeyEvent.KEYCODE_0;
            if (digit >= 0 && digit <= 9) {
                buttons[digit].performClick();
            }
            return true;
        }

        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Numpad digits map the same way, counting from KEYCODE_NUMPAD_0.
            int digit = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
            if (digit >= 0 && digit <= 9) {
                buttons[digit].performClick();
            }
            return true;
        }

        // Any other key gets the default LinearLayout handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reports that no child took focus, so focus requests do not pass into the keypad buttons.
        return false;
    }

    @Override
    public void onFinishInflate() {
        // Child views exist only once inflation has finished, so the lookups happen here; the
        // delete button is made visible whatever the layout says.
        pinPasswordView = findViewById(R.id.row0);
        enterButton = findViewById(R.id.key_enter);
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.VISIBLE);

        buttons[0] = findViewById(R.id.key0);
        buttons[1] = findViewById(R.id.key1);
        buttons[2] = findViewById(R.id.key2);
        buttons[3] = findViewById(R.id.key3);
        buttons[4] = findViewById(R.id.key4);
        buttons[5] = findViewById(R.id.key5);
        buttons[6] = findViewById(R.id.key6);
        buttons[7] = findViewById(R.id.key7);
        buttons[8] = findViewById(R.id.key8);
        buttons[9] = findViewById(R.id.key9);

        super.onFinishInflate();

        // Click listeners go on the delete button and the ten digit keys only; the enter button
        // gets none from this view.
        deleteButton.setOnClickListener(this);
        for (Button button : buttons) {
            button.setOnClickListener(this);
        }

        // Registering this view as the length listener is what lets onClick cast that listener
        // back to KeyguardPinView.
        pinPasswordView.setPasswordLengthListener(this);
    }

    public void setOnPinListener(OnPinListener onPinListener) {
        this.onPinListener = onPinListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public interface OnPinListener {
        void onPinCleared();

        void onPinComplete(String pin);
    }

}
