// Stand-in for the mobile-services sign-in options: the scopes the sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * The default sign-in, asking for no extra scope.
     */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(Collections.<Scope>emptySet());

    final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    /**
     * Builder.
     */
    public static class a_2 {
        private final Set<Scope> scopes;

        public a_2(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
        }

        /**
         * Asks for a scope.
         */
        public a_2 a(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * Asks for the e-mail address, which the local account always gives.
         */
        public a_2 b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes));
        }
    }
}
