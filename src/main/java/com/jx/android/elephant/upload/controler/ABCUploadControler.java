/*
 * Abstract contract for an upload controller over items of type T: a caller attaches a Handler for
 * result messages, supplies a queue, then starts, stops, detaches or clears it.
 */
package com.jx.android.elephant.upload.controler;

import android.os.Handler;

import java.util.List;

/**
 * Description: 控制类基类
 * <p/>
 */
public abstract class ABCUploadControler<T> {

    public abstract void setHandler(Handler mHandler);

    public abstract void setList(List<T> list);

    public abstract void start();

    public abstract void stop();

    public abstract void releaseHandler();

    public abstract void clear();

}
