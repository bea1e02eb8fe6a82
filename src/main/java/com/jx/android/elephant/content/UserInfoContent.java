/*
 * Single-user reply holding a success flag, a message and one UserInfo.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserInfoContent extends DataContent {
    
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public UserInfo user;
}
