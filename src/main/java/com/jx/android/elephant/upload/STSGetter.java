package com.jx.android.elephant.upload;

import com.belvilor.android.framework.store.model.STSData;

import unnamed.cs;
import unnamed.ct;

public class STSGetter extends cs {

    private STSData stsData;
    public STSGetter(STSData stsData){
        this.stsData = stsData;
    }

    @Override
    public ct getFederationToken() {
        // Builds the credential straight from the STS data given at construction; it is never
        // refreshed here.
        return new ct(stsData.accessid, stsData.secret, stsData.signature, stsData.expire);
    }
}
