// Adapter for the Aliyun OSS SDK's ResumableUploadRequest under the name ez.
package unnamed;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

import java.util.Map;

/**
 * Adapter for the Aliyun OSS SDK's ResumableUploadRequest under the name ez: a(Map) is setCallbackParam,
 * a(callback) is setProgressCallback.
 */
public class ez extends ResumableUploadRequest {

    public ez(String bucketName, String objectKey, String uploadFilePath, String recordDirectory) {
        super(bucketName, objectKey, uploadFilePath, recordDirectory);
    }

    public void a(Map<String, String> callbackParam) {
        setCallbackParam(callbackParam);
    }

    @SuppressWarnings("unchecked")
    public void a(OSSProgressCallback<ez> progressCallback) {
        setProgressCallback(progressCallback);
    }
}
