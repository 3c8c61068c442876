// Stand-in for the mobile-services client's object wrapper (outside code that can't be had here): hands an object across as a binder within this process.
package com.google.android.gms.dynamic;

public final class ObjectWrapper extends IObjectWrapper.Stub {
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static <T> IObjectWrapper wrap(T object) {
        return new ObjectWrapper(object);
    }

    /**
     * Only a wrapper made in this process can be opened; a null wrapper throws
     * NullPointerException.
     */
    public static Object unwrap(IObjectWrapper wrapper) {
        Object binder = wrapper.asBinder();
        if (binder instanceof ObjectWrapper) {
            return ((ObjectWrapper) binder).wrapped;
        }
        throw new IllegalArgumentException("The wrapper was not made in this process.");
    }
}
