/*
 * Holds a package name, a name, a flag and a version, all fixed in the constructor. The
 * package-private getters let only classes in this package read the package name, the name and the
 * version.
 */
package com.google.android.gms.common.internal;

public class ServiceDescriptor {
    private final String name;
    private final String packageName;
    private final boolean flag;
    private final int version;

    /**
     * The argument order puts packageName before name, the reverse of the field declarations.
     */
    public ServiceDescriptor(String packageName, String name, boolean flag, int version) {
        this.packageName = packageName;
        this.name = name;
        this.flag = flag;
        this.version = version;
    }

    final String getName() {
        return this.name;
    }

    final String getPackageName() {
        return this.packageName;
    }

    final int getVersion() {
        return this.version;
    }
}
