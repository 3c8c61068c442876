// Stand-in for the mobile-services client's base of API calls (outside code that can't be had here): a call runs on its client and takes one result.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.d;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;

public final class c {

    /**
     * Takes the result of a call.
     */
    public interface b<R> {
        void a(R result);
    }

    public abstract static class a_2<R extends h, A extends com.google.android.gms.common.api.a_2.b> implements b<R>, e<R> {
        private R result;

        protected a_2(com.google.android.gms.common.api.a_2<?> api, d client) {
        }

        /**
         * Runs the call on the client.
         */
        protected abstract void a(A client) throws RemoteException;

        /**
         * The result for a failed call.
         */
        protected abstract R a(Status status);

        @Override
        public final void a(R result) {
            this.result = result;
        }
    }
}
