// Stand-in for the Tencent IM SDK (not served): voice element, read from its local file.
package com.tencent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TIMSoundElem extends TIMElem {

    private String path;

    TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public String getPath() {
        return path;
    }

    /**
     * There is no sound server in the process: the data comes from the local file, or the call fails.
     */
    public void getSound(final TIMValueCallBack<byte[]> cb) {
        byte[] bytes = null;
        String error = "sound file not found";
        if (path != null && new File(path).isFile()) {
            try {
                bytes = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        final byte[] result = bytes;
        final String desc = error;
        TIMManager.getInstance().post(() -> {
            if (cb == null) {
                return;
            }
            if (result != null) {
                cb.onSuccess(result);
            } else {
                cb.onError(6004, desc);
            }
        });
    }
}
