package com.jx.android.elephant.components;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner through a WeakReference, so queued messages do not keep an
 * activity, fragment or view alive. Subclasses read the owner with getOwner() in handleMessage;
 * it is null once the owner has been collected.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
