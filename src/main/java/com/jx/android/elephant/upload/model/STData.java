/*
 * Gson model of the credential response: a result code and the STSData payload.
 */
package com.jx.android.elephant.upload.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.STSData;

public class STData extends DataContent {

    /**
     * {"data":{"bucket":"text","randkey":"1479999579248","region":"oss-cn-hangzhou","host":"text",
     * "AccessSecretID":"<ACCESS_SECRET_ID>"},
     * "code":0}
     */

    @Expose
    public int code;
    /**
     * UploadImgSTSDataTask treats a null here as a failure.
     */
    @Expose
    public STSData data;
}
