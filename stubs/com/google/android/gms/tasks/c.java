// Stand-in for the mobile-services task completion listener.
package com.google.android.gms.tasks;

public interface c<TResult> {

    /**
     * Called when the task is complete.
     */
    void a(f<TResult> task);
}
