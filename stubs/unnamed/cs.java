// Adapter for the Aliyun OSS SDK's OSSFederationCredentialProvider (the STS credential provider) under the name cs.
package unnamed;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;

public abstract class cs extends OSSFederationCredentialProvider {

    @Override
    public abstract ct getFederationToken();
}
