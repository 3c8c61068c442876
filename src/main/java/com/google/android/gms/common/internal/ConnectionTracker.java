/*
 * Process-wide tracker that turns binding requests into ServiceKey values and hands them to a
 * subclass's bindService or unbindService. A request names either an explicit component or an
 * action plus a package. getInstance lazily creates a ConnectionTrackerImpl under a static lock.
 * Because ServiceKey defines equals and hashCode over all its fields, the unbind call that matches
 * a bind builds an equal key.
 */
package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public abstract class ConnectionTracker {
    private static ConnectionTracker instance;
    private static final Object lock = new Object();

    protected abstract boolean bindService(ServiceKey key, ServiceConnection conn, String serviceProvider);

    protected abstract void unbindService(ServiceKey key, ServiceConnection conn, String serviceProvider);

    /**
     * Only the first call's context is used, and only its application context is kept. Contexts
     * passed on later calls are ignored once the instance exists.
     */
    public static ConnectionTracker getInstance(Context ctx) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ConnectionTrackerImpl(ctx.getApplicationContext());
            }
        }
        return instance;
    }

    public boolean bind(ComponentName componentName, ServiceConnection conn, String serviceProvider) {
        // Component-based keys always carry the fixed flag value 129, so callers of bind and
        // unbind cannot choose flags.
        return bindService(new ServiceKey(componentName, 129), conn, serviceProvider);
    }

    public boolean bindAction(String action, String packageName, int flags, ServiceConnection conn, String serviceProvider) {
        return bindService(new ServiceKey(action, packageName, flags), conn, serviceProvider);
    }

    public void unbind(ComponentName componentName, ServiceConnection conn, String serviceProvider) {
        // Builds the same key as bind, with the same component and flag 129, so the subclass can
        // match it to the earlier binding.
        unbindService(new ServiceKey(componentName, 129), conn, serviceProvider);
    }

    public void unbindAction(String action, String packageName, int flags, ServiceConnection conn, String serviceProvider) {
        unbindService(new ServiceKey(action, packageName, flags), conn, serviceProvider);
    }

    /**
     * Exactly one binding form is set: a key holds either a componentName or a non-empty action
     * and packageName, depending on the constructor. The flags are part of its identity.
     */
    protected static final class ServiceKey {
        private final String action;
        private final String packageName;
        private final ComponentName componentName;
        private final int flags;

        public ServiceKey(ComponentName componentName, int flags) {
            this.action = null;
            this.packageName = null;
            this.componentName = Preconditions.checkNotNull(componentName);
            this.flags = flags;
        }

        public ServiceKey(String action, String packageName, int flags) {
            // Both strings must be non-empty; an empty action or package fails here, before any
            // binding.
            this.action = Preconditions.checkNotEmpty(action);
            this.packageName = Preconditions.checkNotEmpty(packageName);
            this.componentName = null;
            this.flags = flags;
        }

        /**
         * Action keys produce an implicit Intent limited to the package. Component keys produce an
         * explicit Intent.
         */
        public final Intent toIntent(Context context) {
            if (this.action != null) {
                return new Intent(this.action).setPackage(this.packageName);
            }
            return new Intent().setComponent(this.componentName);
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public final ComponentName getComponentName() {
            return this.componentName;
        }

        public final int getFlags() {
            return this.flags;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ServiceKey)) {
                return false;
            }
            ServiceKey that = (ServiceKey) o;
            // Keys that differ only in flags are not equal, so the subclass treats them as
            // separate bindings.
            if (!Objects.equal(this.action, that.action) || !Objects.equal(this.packageName, that.packageName) || !Objects.equal(this.componentName, that.componentName) || this.flags != that.flags) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return Objects.hashCode(this.action, this.packageName, this.componentName, Integer.valueOf(this.flags));
        }

        @Override
        public final String toString() {
            // Prints only the flattened component or the action, so two action keys with different
            // packages print the same text.
            if (this.action == null) {
                return this.componentName.flattenToString();
            }
            return this.action;
        }
    }
}
