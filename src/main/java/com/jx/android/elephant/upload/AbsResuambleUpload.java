/*
 * Contract for a resumable upload of an object of type T: set the object and handler, build and
 * run the request, stop it, and release the handler.
 */
package com.jx.android.elephant.upload;

import android.os.Handler;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

public abstract class AbsResuambleUpload<T> {

    public abstract void resumableUploadWithRecordPathSetting();

    public abstract String generateRecordFileIfNo();

    public abstract void setHandler(Handler handler);

    public abstract void releaseHandler();

    public abstract void stopUpload();

    public abstract ResumableUploadRequest getRequest();

    public abstract void setUploadObject(T upload);
}
