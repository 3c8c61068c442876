// Stand-in for the mobile-services client's client settings (outside code that can't be had here): no account is chosen here, so none and no scopes.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.a_2;

import java.util.Collection;
import java.util.Collections;

public class g {

    /**
     * The account name.
     */
    public String a() {
        return null;
    }

    /**
     * The scopes requested for the given API.
     */
    public Collection<Object> a(a_2<?> api) {
        return Collections.emptySet();
    }
}
