// Adapter for the Aliyun OSS SDK's ServiceException under the name ch: wraps the SDK's exception.
package unnamed;

import com.alibaba.sdk.android.oss.ServiceException;

public class ch extends ServiceException {

    public ch(ServiceException e) {
        super(e.getStatusCode(), e.getMessage(), e.getErrorCode(), e.getRequestId(), e.getHostId(), e.getRawMessage());
        initCause(e);
    }
}
