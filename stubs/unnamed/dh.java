// Adapter for the Aliyun OSS SDK's OSSAsyncTask (of a resumable upload) under the name dh.
package unnamed;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * Adapter for the Aliyun OSS SDK's OSSAsyncTask (of a resumable upload) under the name dh: a() is cancel, c() is
 * waitUntilFinished.
 */
public class dh {

    private final OSSAsyncTask<ResumableUploadResult> mTask;

    public dh(OSSAsyncTask<ResumableUploadResult> task) {
        mTask = task;
    }

    public void a() {
        mTask.cancel();
    }

    public void c() {
        mTask.waitUntilFinished();
    }
}
