// Stand-in for the mobile-services Task: the stand-in sign-in work is done when the task is made, so every task is complete.
package com.google.android.gms.tasks;

import android.app.Activity;

public class f<TResult> {
    private final boolean successful;

    public f(boolean successful) {
        this.successful = successful;
    }

    /**
     * Whether the task is complete.
     */
    public boolean a() {
        return true;
    }

    /**
     * Whether the task succeeded.
     */
    public boolean b() {
        return successful;
    }

    /**
     * The task is complete already, so the listener is called at once.
     */
    public f<TResult> a(Activity activity, c<TResult> listener) {
        listener.a(this);
        return this;
    }
}
