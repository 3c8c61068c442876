/*
 * Fills in the same base class l hooks as AuthClient, here for the credentials service with the
 * constant 68. a() resolves a bound binder into an ICredentialsService or a
 * CredentialsServiceProxy under the descriptor b() returns, and y() builds its Bundle from the
 * options kept at construction.
 */
package com.google.android.gms.internal.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class CredentialsClient extends com.google.android.gms.common.internal.l {
    
    /**
     * May be null; y() checks it on each call rather than the constructor swapping in a default.
     */
    private final com.google.android.gms.auth.api.a_2.a_3 apiOptions;
            
    /**
     * Unlike AuthClient, any options value is accepted and stored, null included.
     */
    public CredentialsClient(Context context, Looper looper, com.google.android.gms.common.internal.g clientSettings,
            com.google.android.gms.auth.api.a_2.a_3 apiOptions, com.google.android.gms.common.api.d.b connectedListener,
            com.google.android.gms.common.api.d.c connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectedListener, connectionFailedListener);
        this.apiOptions=apiOptions;
    }
    
        /**
         * A null binder gives null; a same-process binder yields the local ICredentialsService,
         * otherwise calls go through CredentialsServiceProxy.
         */
        @Override
        protected final IInterface a(IBinder iBinder) {
            if(iBinder==null) {
                return null;
            }else{
                // This descriptor must match b() and CredentialsServiceProxy, or the same-process
                // lookup never matches.
                IInterface iInterface =iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
                if(iInterface instanceof ICredentialsService){
                    return (ICredentialsService)iInterface;
                }else{
                    return new CredentialsServiceProxy(iBinder);
                }
            }
        }
          
      @Override
      protected final String b() {
          return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
      }
      
      @Override
      public final int f() {
              // Returns the same constant as AuthClient.f().
              return 12451000;
      }
      
      @Override
      protected final String f_() {
              return "com.google.android.gms.auth.api.credentials.service.START";
      }
      /**
       * Unlike AuthClient.y(), the null case makes a fresh Bundle per call, so edits to one result
       * never reach the next; with options set, whatever apiOptions.a() returns is handed back
       * directly.
       */
      @Override
      protected final Bundle y() {
              // With no options an empty Bundle is returned, never null.
              if(apiOptions==null){
                  return new Bundle();
              } else {
                  return apiOptions.a();
              }
      }
    
}
