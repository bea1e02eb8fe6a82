// Stand-in for the video recorder SDK's camera recorder: a plain camera, no video is encoded.
package unnamed;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video recorder SDK's camera recorder (CameraRecorder), without a camera or an encoder: a plain
 * camera that is open while previewing (release closes it, refresh opens it again); startRecord/endRecording time
 * a part of the MediaObject and leave at its videoPath a placeholder MP4 whose headers give the part's length
 * and the recorder's picture size, its media box naming the part (no video is encoded). Beauty, flash and preview calls do nothing.
 */
public class CameraRecorder {

    private static final String TAG = "CameraRecorder";

    public final CameraDisplay mCameraDisplay = new CameraDisplay();

    private MediaObject mMediaObject;
    private MediaObject.MediaPart mRecordingPart;
    private boolean mPreview;
    private boolean mReleased;
    private int mFlashMode = 1;

    public CameraRecorder(Context context, View previewView) {
    }

    public void enablePreview(boolean enable) {
        mPreview = enable;
    }

    public MediaObject createMediaObject(long key, String path) {
        mMediaObject = new MediaObject(new File(path, String.valueOf(key)).getPath());
        return mMediaObject;
    }

    public CameraProxy getCamera() {
        return mPreview && !mReleased ? mCameraDisplay.mCameraProxy : null;
    }

    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null || mRecordingPart != null) {
            return mRecordingPart;
        }
        mRecordingPart = mMediaObject.buildPart();
        mRecordingPart.startTime = SystemClock.uptimeMillis();
        mRecordingPart.recording = true;
        return mRecordingPart;
    }

    public void endRecording() {
        MediaObject.MediaPart part = mRecordingPart;
        if (part == null) {
            return;
        }
        mRecordingPart = null;
        part.endTime = SystemClock.uptimeMillis();
        part.recording = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(part.videoPath);
            out.write(UtilityAdapter.placeholderMp4(part.getDuration(), getVideoWidth(), getVideoHeight(),
                    ("recorded part " + new File(part.videoPath).getName() + ", " + part.getDuration() + " ms\n")
                    .getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + part.videoPath, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void setBeautyLevel(int type, float level) {
    }

    public int getVideoWidth() {
        return 720;
    }

    public int getVideoHeight() {
        return 1280;
    }

    public int getFlashMode() {
        return mFlashMode;
    }

    public void switchCamera() {
        mCameraDisplay.mCameraProxy.mFront = !mCameraDisplay.mCameraProxy.mFront;
    }

    public void restartPreview() {
    }

    public void refresh() {
        mReleased = false;
    }

    public void pause() {
        endRecording();
    }

    public void release() {
        endRecording();
        mReleased = true;
    }

    public static class CameraDisplay {

        public final CameraProxy mCameraProxy = new CameraProxy();
    }

    public static class CameraProxy {

        boolean mFront;

        public boolean isFrontCamera() {
            return mFront;
        }
    }
}
