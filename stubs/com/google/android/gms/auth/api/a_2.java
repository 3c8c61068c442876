// Stand-in for the mobile-services client's credentials API parts (outside code that can't be had here): its options, none set here.
package com.google.android.gms.auth.api;

import android.os.Bundle;

public final class a_2 {

    public static class a_3 {

        /**
         * The options as sent to the service.
         */
        public Bundle a() {
            return new Bundle();
        }
    }
}
