// Adapter for the Aliyun OSS SDK's OSSFederationToken (the STS credential) under the name ct.
package unnamed;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public class ct extends OSSFederationToken {

    public ct(String tempAK, String tempSK, String securityToken, long expiration) {
        super(tempAK, tempSK, securityToken, expiration);
    }

    public ct(String tempAK, String tempSK, String securityToken, String expirationInGMTFormat) {
        super(tempAK, tempSK, securityToken, expirationInGMTFormat);
    }
}
