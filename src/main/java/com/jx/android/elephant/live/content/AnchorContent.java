/*
 * Gson model for a page of anchor cards. Each card pairs an Anchor with its Live and a ct string;
 * last_pos carries the paging position and live a top-level Live.
 */
package com.jx.android.elephant.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class AnchorContent extends DataContent {
    @Expose
    public List<AnchorCard> anchors;

    @Expose
    public int last_pos;

    @Expose
    public Live live;

    public static class AnchorCard {
        @Expose
        public Anchor anchor;

        @Expose
        public Live live;

        @Expose
        public String ct;
    }
}
