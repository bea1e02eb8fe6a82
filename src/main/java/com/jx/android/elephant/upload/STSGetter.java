/*
 * Gives the OSS SDK federation credentials built from the STS data passed in at construction.
 * Every call builds a new token from the same stored values.
 */
package com.jx.android.elephant.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.android.framework.store.model.STSData;

public class STSGetter extends OSSFederationCredentialProvider {

    private STSData stsData;
    public STSGetter(STSData stsData){
        this.stsData = stsData;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return new OSSFederationToken(stsData.accessid, stsData.secret, stsData.signature, stsData.expire);
    }
}
