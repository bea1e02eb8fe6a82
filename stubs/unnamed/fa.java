// Adapter for the Aliyun OSS SDK's ResumableUploadResult under the name fa: e() is getServerCallbackReturnBody.
package unnamed;

import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

public class fa extends ResumableUploadResult {

    public fa(ResumableUploadResult result) {
        super(result);
        setServerCallbackReturnBody(result.getServerCallbackReturnBody());
    }

    public String e() {
        return getServerCallbackReturnBody();
    }
}
