/*
 * Abstract data payload that also carries an optional ad flow page, which Gson includes through
 * @Expose.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public abstract class AdDataContent extends DataContent {

    @Expose
    public BaseAdConfigContent.Page flowPage;
}
