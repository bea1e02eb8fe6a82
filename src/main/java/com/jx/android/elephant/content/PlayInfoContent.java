/*
 * Play information reply holding a success flag and a CoinVideo.
 */
package com.jx.android.elephant.content;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.model.CoinVideo;
import com.belvilor.android.framework.lib.data.DataContent;

public class PlayInfoContent extends DataContent{
	@Expose
    public boolean success;
	
    @Expose
    public CoinVideo video;
    
}
