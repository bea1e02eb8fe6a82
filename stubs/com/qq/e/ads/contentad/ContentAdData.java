// Stand-in for the GDT ad SDK's ContentAdData (a content item of the feed); no item is ever served.
package com.qq.e.ads.contentad;

public interface ContentAdData {
}
