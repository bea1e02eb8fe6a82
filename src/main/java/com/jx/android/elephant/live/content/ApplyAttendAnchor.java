/*
 * Gson model of a response with a success flag, message and paging position, plus a list of friend
 * entries. Each entry carries a uid, avatar, nickname, remarks, a long time value and several int
 * counters.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ApplyAttendAnchor extends DataContent {

    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public int last_pos;
    @Expose
    public List<ApplyAttendAnchorContent> friends;


    public class ApplyAttendAnchorContent {

        @Expose
        public int wadiamond;
        @Expose
        public int giveWacoin;
        @Expose
        public String uid;
        @Expose
        public String picAddress;
        @Expose
        public String nickName;
        @Expose
        public String remarks;
        @Expose
        public long time;
        @Expose
        public int giveWadiamond;

    }

    @Override
    public String toString() {
        // The friends list is printed under the label mApplyAttendAnchorContents, so log lines use
        // that label rather than the field name.
        return "ApplyAttendAnchor{" +
                "msg='" + msg + '\'' +
                ", success=" + success +
                ", last_pos=" + last_pos +
                ", mApplyAttendAnchorContents=" + friends +
                '}';
    }
}
