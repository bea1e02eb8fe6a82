/*
 * Holds the shared state of an upload controller: a queue of pending items, the item being
 * uploaded, the Handler that receives messages, and the resumable upload worker. Subclasses
 * implement startUpload to pick the next item and startResuambleUpload to launch the worker once
 * credentials arrive. start delegates to startUpload, and stop stops the worker if one exists.
 * Handler changes are forwarded to any live worker, and getOssClient builds the storage client
 * that the worker uses.
 */
package com.jx.android.elephant.upload.controler;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.jx.android.elephant.upload.BaseResuambleUpload;
import com.jx.android.elephant.upload.STSGetter;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUploadControler<T> extends ABCUploadControler<T> {
    /**
     * Pending items: setList and addContent append to it, and UploadLiveControler removes items
     * from its head.
     */
    public List<T> list;
    public T uploadObject;
    public Handler handler;
    /**
     * Created by subclasses when an upload begins and null until then, which is why every use
     * below checks for null first.
     */
    public BaseResuambleUpload resuambleUpload;


    public BaseUploadControler() {
        list = new ArrayList<>();
    }

    public abstract void sendHandler(int key, T object);

    @Override
    public void stop() {
        if (resuambleUpload != null) {
            resuambleUpload.stopUpload();
        }
    }

    @Override
    public void start() {
        startUpload();
    }

    @Override
    public void releaseHandler() {
        // Clears the handler both here and in the worker, so neither one keeps posting to a
        // receiver that has been detached.
        handler = null;
        if (resuambleUpload != null)
            resuambleUpload.releaseHandler();
    }

    @Override
    public void setHandler(Handler mHandler) {
        handler = null;
        handler = mHandler;
        // Forwarding to an existing worker lets a receiver that is re-attached mid-upload get the
        // rest of that upload's messages.
        if (resuambleUpload != null)
            resuambleUpload.setHandler(handler);
    }

    @Override
    public void setList(List<T> list) {
        // Appends instead of replacing, so items already queued stay ahead of the new ones.
        this.list.addAll(list);
    }

    @Override
    public void clear() {
        if (!CommonUtil.isEmpty(list))
            list.clear();
    }

    public OSS getOssClient(Context context, STSData stsData) {
        STSGetter stsGetter = new STSGetter(stsData);
        // Logging is switched on each time a client is built, not only the first time.
        OSSLog.enableLog();
        OSSLog.logDebug("enbaleLog");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(10 * 1000); // connection timeout
        // Limits the client to one request at a time.
        conf.setMaxConcurrentRequest(1);
        conf.setSocketTimeout(10 * 1000); // socket timeout
        // The endpoint is plain http on the host from the credential data; the STSGetter built
        // above supplies credentials from the same stsData.
        OSS oss = new OSSClient(context,"http://" + stsData.getHost(), stsGetter, conf);
        return oss;
    }

    public void addContent(T object) {
        if (object != null) {
            list.add(object);
        }
    }

    /**
     * 开始上传
     */
    public abstract void startUpload();

    /**
     * 开始断点上传
     */
    public abstract void startResuambleUpload(STSData stsData);
}
