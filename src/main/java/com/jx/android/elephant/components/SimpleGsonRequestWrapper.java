package com.jx.android.elephant.components;

import com.belvilor.android.framework.lib.GsonRequestWrapper;

import unnamed.RequestError;

/**
 * GsonRequestWrapper whose result callbacks do nothing, for requests that only need a url and
 * parameters; subclasses override the callbacks they care about.
 */
public abstract class SimpleGsonRequestWrapper<T> extends GsonRequestWrapper<T> {

    @Override
    protected void onSuccess(T response) {
    }

    @Override
    protected void onAuthFailure(int status) {
    }

    @Override
    protected void onError(int rawStatus, RequestError requestError) {
    }
}
