// Stand-in for the ucrop library's UCrop under its obfuscated name b (used by UserShopWebViewActivity).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ucrop library's UCrop under its obfuscated name b (used by UserShopWebViewActivity): a(src,
 * dst) is of, a(options) is withOptions, a(activity) is start, a(intent) is getOutput, c(intent) is getError, and
 * b.a is Options.
 */
public class b {

    private final UCrop mCrop;

    private b(UCrop crop) {
        mCrop = crop;
    }

    public static b a(Uri source, Uri destination) {
        return new b(UCrop.of(source, destination));
    }

    public b a(a options) {
        mCrop.withOptions(options);
        return this;
    }

    public void a(Activity activity) {
        mCrop.start(activity);
    }

    public static Uri a(Intent intent) {
        return UCrop.getOutput(intent);
    }

    public static Throwable c(Intent result) {
        return UCrop.getError(result);
    }

    public static class a extends UCrop.Options {

        public a() {
        }
    }
}
