package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

public final class SwitchConsumer implements Consumer {

    public final int kind;

    public final Object target;

    public SwitchConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        // kind fixes the cast of both target and the consumed value; any kind other than 0 or 1
        // needs a LockFragment target and an Intent.
        switch (kind) {
            case 0: {
                ((androidx.fragment.app.p)target).h((Configuration) o);
                break;
            }
            case 1: {
                androidx.fragment.app.p fragment = (androidx.fragment.app.p)target;
                LockEvent lockEvent = (LockEvent) o;
                // Throws NullPointerException on a null target before m is called.
                fragment.getClass();
                fragment.m(lockEvent.state);
                break;
            }
            default: {
                LockFragment lockFragment = (LockFragment) target;
                Intent intent = (Intent) o;
                lockFragment.listener.onEvent();
                break;
            }
        }
    }
}
