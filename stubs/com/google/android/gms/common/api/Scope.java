// Stand-in for the mobile-services OAuth scope value (a scope URI).
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && uri.equals(((Scope) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    /**
     * The scope URI.
     */
    @Override
    public String toString() {
        return uri;
    }
}
