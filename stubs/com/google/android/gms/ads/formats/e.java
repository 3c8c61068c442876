// Stand-in for the ads API's native content ad (outside code that can't be had here); internal.ads.hu presents a remote one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.i;

import java.util.List;

public abstract class e {
    /**
     * The ad's own wrapped object.
     */
    protected abstract Object a();

    public abstract CharSequence b();

    public abstract List<a_2.b> c();

    public abstract CharSequence d();

    public abstract a_2.b e();

    public abstract CharSequence f();

    public abstract CharSequence g();

    public abstract i h();

    public abstract void i();
}
