// Adapter for the Aliyun OSS SDK's ClientException under the name ce: wraps the SDK's exception.
package unnamed;

import com.alibaba.sdk.android.oss.ClientException;

public class ce extends ClientException {

    public ce(ClientException e) {
        super(e.getMessage(), e.getCause() != null ? e.getCause() : e, e.isCanceledException());
    }
}
