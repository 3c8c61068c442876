/*
 * Service-side Binder base for the auth manager interface, plus a factory that turns an IBinder
 * into a usable IAuthManagerService. asInterface prefers an object that lives in the same process
 * and otherwise wraps the binder in AuthManagerProxy.
 */
package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AuthManagerStub extends BaseStub implements IAuthManagerService{

    public static IAuthManagerService asInterface(IBinder binder) {
        // Callers get null back for a null binder, so they must check the result before use.
        if(binder==null) {
            return null;
        }else {
            // queryLocalInterface returns an object only when a stub registered under this
            // descriptor lives in this process, which lets those calls skip parceling.
            IInterface iInterface =binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
            if(iInterface instanceof IAuthManagerService){
                return (IAuthManagerService)iInterface;
            }else{
                return new AuthManagerProxy(binder);
            }
        }
    }

    protected AuthManagerStub() {
        // This registers the stub under the descriptor, so asInterface can find it locally.
        super("com.google.android.auth.IAuthManagerService");
    }
}
