// Stand-in for the mobile-services client's loader of remote creators (outside code that can't be had here): loads the named creator class if this app holds it.
package com.google.android.gms.dynamic;

import android.content.Context;
import android.os.IBinder;

public abstract class RemoteCreator<T> {
    private final String className;
    private T creator;

    protected RemoteCreator(String className) {
        this.className = className;
    }

    /**
     * The creator, loaded once from the context's class loader; its binder is wrapped by b.
     */
    protected final T a(Context context) throws RemoteCreatorException {
        if (creator == null) {
            try {
                IBinder binder = (IBinder) context.getClassLoader().loadClass(className).newInstance();
                creator = b(binder);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new RemoteCreatorException("Could not load creator class " + className, e);
            }
        }
        return creator;
    }

    protected abstract T b(IBinder binder);

    public static class RemoteCreatorException extends Exception {
        public RemoteCreatorException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
