// Adapter for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.OSSClient under the name OSSClientImpl.
package unnamed;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * Adapter for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.OSSClient under the name OSSClientImpl: the SDK
 * client, with a(request, callback) running asyncResumableUpload and handing the SDK's results and exceptions over
 * as fa / ce / ch.
 */
public class OSSClientImpl extends com.alibaba.sdk.android.oss.OSSClient implements OSSClient {

    public OSSClientImpl(Context context, String endpoint, OSSCredentialProvider credentialProvider,
            com.alibaba.sdk.android.oss.ClientConfiguration conf) {
        super(context, endpoint, credentialProvider, conf);
    }

    @Override
    public dh a(final ez request, final ci<ez, fa> callback) {
        return new dh(asyncResumableUpload(request,
                new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest req, ResumableUploadResult result) {
                        callback.onSuccess(request, new fa(result));
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest req, ClientException clientException,
                            ServiceException serviceException) {
                        callback.onFailure(request, clientException == null ? null : new ce(clientException),
                                serviceException == null ? null : new ch(serviceException));
                    }
                }));
    }
}
