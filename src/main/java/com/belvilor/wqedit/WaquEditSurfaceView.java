/*
 * Android SurfaceView that owns a native output window and forwards its surface and size events to
 * it through a long handle. init registers the view as its own SurfaceHolder callback and, outside
 * the layout editor, creates the native window with the current fill mode. Detaching unregisters
 * the view from WaquEditWrapper, closes the window and clears the handle, and a later attach
 * builds a new window and registers the view again. Every native notification is skipped while the
 * handle is 0, which is also how the view stays inert in edit mode.
 */
package com.belvilor.wqedit;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaquEditSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Fill mode codes passed to the native window; FIT (1) is the starting mode.
     */
    public static final int FILLMODE_PRESERVE_ASPECT_CROP   = 0;
    public static final int FILLMODE_PRESERVE_ASPECT_FIT    = 1;
    public static final int FILLMODE_STRETCH                = 2;

    /**
     * Handle of the native output window, 0 when none exists, such as in edit mode or after a
     * detach.
     */
    protected long m_internalObject = 0;
    protected int  m_fillMode = FILLMODE_PRESERVE_ASPECT_FIT;

    public WaquEditSurfaceView(Context context) {
        super(context);
        init();
    }

    public WaquEditSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WaquEditSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @RequiresApi(api = 21)
    public WaquEditSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Unknown codes are turned into CROP and do not keep the current mode. For example, from the
     * default FIT, setFillMode(7) stores 0 and calls the native setter, and a second call with 7
     * or 0 changes nothing. The stored mode outlives a detach because init passes m_fillMode to
     * createOutputWindow.
     */
    public void setFillMode(int fillMode) {
        if (fillMode != FILLMODE_PRESERVE_ASPECT_CROP &&
            fillMode != FILLMODE_PRESERVE_ASPECT_FIT &&
            fillMode != FILLMODE_STRETCH) {
            fillMode = FILLMODE_PRESERVE_ASPECT_CROP;
        }
        // The native setter is called only when the mode really changes.
        if (fillMode != m_fillMode) {
            m_fillMode = fillMode;
            setWindowFillMode(m_internalObject, m_fillMode);
        }
    }

    public int getFillMode() {
        return m_fillMode;
    }

    public void clearVideoFrame() { nativeClearVideoFrame(m_internalObject); }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the native window was closed, the callback removed and the view taken off
        // the wrapper, so set them up again.
        if (!isInEditMode() && m_internalObject == 0) {
            // A freshly constructed view already has a handle from its constructor's init, so this
            // block runs only after a detach has reset the handle to 0.
            init();
            WaquEditWrapper.attachVideoDisplayWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is taken off the wrapper before its native window is closed.
        if (!isInEditMode() && m_internalObject != 0) {
            WaquEditWrapper.detachVideoDisplayWindow(this);
            closeOutputWindow(m_internalObject);
        }
        // Reset to 0 in every case, so onAttachedToWindow knows to rebuild, and the surface
        // callbacks and onSizeChanged do nothing while the view is detached.
        m_internalObject = 0;
        // Removes the callback that init added, so a reattach does not register it twice.
        getHolder().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the view's layout size, which is separate from the surface size that surfaceChanged
        // reports.
        if(!isInEditMode() && m_internalObject > 0) {
            notifyWindowSizeChanged(m_internalObject, w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Zero-sized surfaces are ignored. The Surface itself reaches native code only here,
        // because surfaceCreated does nothing and Android always calls surfaceChanged at least
        // once after a surface is created.
        if (!isInEditMode() && width >= 1 && height >= 1 && m_internalObject > 0) {
            notifySurfaceChanged(m_internalObject, holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Passes the dying Surface so the native side can stop using it; the native window stays
        // open until the view is detached.
        if (!isInEditMode() && m_internalObject > 0) {
            notifySurfaceDestroyed(m_internalObject, holder.getSurface());
        }
    }

    public long getInternalObject() {
        return m_internalObject;
    }

    /**
     * Called from every constructor and on reattach. The callback is added even in edit mode, but
     * no handle is created there, so the callbacks stay no-ops.
     */
    private void init() {
        getHolder().addCallback(this);
        if (!isInEditMode()) {
            m_internalObject = createOutputWindow(m_fillMode);
        }
    }

    private native long createOutputWindow(int windowMode);
    private native void closeOutputWindow(long nativePtr);
    private native void setWindowFillMode(long nativePtr, int fillMode);
    private native void notifyWindowSizeChanged(long nativePtr, int width, int height);
    private native void notifySurfaceChanged(long nativePtr, Surface surface, int width, int height);
    private native void notifySurfaceDestroyed(long nativePtr, Surface surface);
    private native void nativeClearVideoFrame(long nativePtr);
}
