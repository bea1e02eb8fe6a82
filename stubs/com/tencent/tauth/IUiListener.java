// Stand-in for the QQ connect SDK (not served): result listener of sign-in, share and API calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
