/*
 * Wraps one native clip object, reached through the m_internalObject handle it inherits, and
 * forwards each call to a static native method with that handle. Each method first checks
 * invalidObject(). When the object is invalid, numeric getters return -1, getFilePath returns "",
 * filter calls return null or false, and setters do nothing. Trim and sequence positions share one
 * native getter each, and a boolean picks the in or out point. Filters added, replaced or fetched
 * here come back as WaquEditFilter objects that wrap their own native handles.
 */
package com.belvilor.wqedit;

public class WaquEditClip extends WaquEditObject {
	
	/**
	 * getClipType returns these values. Its invalid-object result is also -1, so CLIP_TYPE_UNKNOWN
	 * cannot be told apart from an invalid clip.
	 */
	public final static int CLIP_TYPE_UNKNOWN = -1;
	public final static int CLIP_TYPE_VIDEO_AUDIO = 0;
	public final static int CLIP_TYPE_VIDEO = 1;
	public final static int CLIP_TYPE_AUDIO = 2;
	public final static int CLIP_TYPE_IMAGE = 3;
	public final static int CLIP_TYPE_VIRTUAL_CLIP = 4;
	
	/**
	 * Modes passed to setImageClipMotionMode and returned by getImageClipMotionMode.
	 */
	public final static int IMAGE_MOTION_MODE_NORMAL = 0;
	public final static int IMAGE_MOTION_MODE_LETTER_BOX_ZOOM_IN  = 1;
	public final static int IMAGE_MOTION_MODE_LETTER_BOX_ZOOM_OUT = 2;
	public final static int IMAGE_MOTION_MODE_PAN_AND_SCAN  	  = 3;
		
	public long getTrimIn(){
		// true selects the in point. getTrimOut makes the same native call with false.
		return invalidObject() ? -1 : nativeGetTrimPosition(m_internalObject, true);
	}
	
	/**
	 * Returns the position reported by the native call, or -1 if the clip is invalid.
	 */
	public long setTrimIn(long position){
		return invalidObject() ? -1 : nativeSetTrimPosition(m_internalObject, true, position);
	}
	
	public long getTrimOut(){
		return invalidObject() ? -1 : nativeGetTrimPosition(m_internalObject, false);
	}
	
	public long setTrimOut(long position){
		return invalidObject() ? -1 : nativeSetTrimPosition(m_internalObject, false, position);
	}
	
	/**
	 * Same pattern as the trim getters: true reads the in point, and getSequenceOut passes false.
	 */
	public long getSequenceIn(){
		return invalidObject() ? -1 : nativeGetSequencePosition(m_internalObject, true);
	}
	
	public long getSequenceOut(){
		return invalidObject() ? -1 : nativeGetSequencePosition(m_internalObject, false);
	}
	
	public long getClipLength(){
		return invalidObject() ? -1 : nativeGetClipLength(m_internalObject);
	}
	
	public long getClipMediaLength(){
		return invalidObject() ? -1 : nativeGetClipMediaLength(m_internalObject);
	}
	
	public String getFilePath(){
		return invalidObject() ? "" : nativeGetFilePath(m_internalObject);
	}
	
	public int getClipIndex(){
		return invalidObject() ? -1 : nativeGetClipIndex(m_internalObject);
	}
	
	public int getClipType(){
		return invalidObject() ? -1 : nativeGetClipType(m_internalObject);
	}
	
	public int getClipTrackIndex(){
		return invalidObject() ? -1 : nativeGetClipTrackIndex(m_internalObject);
	}
	
	public int getClipTrackType(){
		return invalidObject() ? -1 : nativeGetClipTrackType(m_internalObject);
	}
	
	public void setCenterPostion(float nx, float ny){
		if(!invalidObject())
			nativeSetCenterPosition(m_internalObject, nx, ny);
	}
	
	public void setScale(float sx, float sy){
		if(!invalidObject())
			nativeSetScale(m_internalObject, sx, sy);
	}
	
	public void setRotationAngle(float angle){
		if(!invalidObject())
			nativeSetRotationAngle(m_internalObject, angle);
	}
	
	
	public void setPanAndScanParameters(float panSpeedX, float panSpeedY){
		if(!invalidObject())
			nativeSetPanAndScanParameters(m_internalObject, panSpeedX, panSpeedY);
	}

    /**
     * Package-private, unlike the other setters, so only code in com.belvilor.wqedit can change
     * the volume.
     */
    void setVolume(int volume) {
        if(!invalidObject()) {
            nativeSetVolumne(m_internalObject, volume);
        }
    }

	/**
	 * filterId 0 is treated as a request to remove the filter at index 0, and the method returns
	 * null whatever the removal result. For example, addFilter(0) calls removeFilter(0) and
	 * returns null, while addFilter(5) asks the native side to add filter 5 and returns its
	 * wrapper.
	 */
	public WaquEditFilter addFilter(int filterId){
        WaquEditFilter filter = null;
        if(filterId == 0){
            removeFilter(0);
        }
        else {
            if (!invalidObject())
                filter = nativeAddFilter(m_internalObject, filterId);
        }
        return filter;
	}
	
	/**
	 * Replaces the filter at filterIndex with a filter of filterId and returns the new wrapper.
	 */
	public WaquEditFilter modifyFilter(int filterIndex, int filterId){
		return invalidObject() ? null : nativeModifyFilter(m_internalObject, filterIndex, filterId);
	}
	
	public boolean removeFilter(int filterIndex){
		return invalidObject() ? false : nativeRemoveFilter(m_internalObject, filterIndex);
	}
	
	public boolean clearFilters(){
		return invalidObject() ? false : nativeClearFilters(m_internalObject);
	}
	
	public WaquEditFilter getFilterByIndex(int filterIndex){
		return invalidObject() ? null : nativeGetFilterByIndex(m_internalObject, filterIndex);
	}
	
	/**
	 * -1 marks an invalid clip, so it is distinct from a valid clip with 0 filters.
	 */
	public int getFilterCount(){
		return invalidObject() ? -1 : nativeGetFilterCount(m_internalObject);
	}
	
	public int getImageClipMotionMode(){
		return invalidObject() ? -1 : nativeGetImageClipMotionMode(m_internalObject);
	}
	
	public void setImageClipMotionMode(int mode){
		if(!invalidObject())
			nativeSetImageClipMotionMode(m_internalObject, mode);
	}

	/**
	 * Every native call takes the clip's handle as a long rather than the Java object.
	 */
	private native static WaquEditFilter nativeAddFilter(long objectId, int filterId);
	private native static int nativeGetFilterCount(long objectId);
	private native static boolean nativeRemoveFilter(long objectId, int filterIndex);
	private native static boolean nativeClearFilters(long objectId);
	private native static WaquEditFilter nativeGetFilterByIndex(long objectId, int filterIndex);
	private native static WaquEditFilter nativeModifyFilter(long objectId, int oldFilterIndex, int newFilterId);
    private native static void nativeSetVolumne(long objectId, int volume);

	private native static long nativeGetTrimPosition(long objectId, boolean trimIn);
	private native static long nativeSetTrimPosition(long objectId, boolean trimIn, long position);
	private native static long nativeGetSequencePosition(long objectId, boolean trimIn);
	private native static long nativeGetClipLength(long objectId);
	private native static long nativeGetClipMediaLength(long objectId);
	private native static String nativeGetFilePath(long objectId);
	private native static int  nativeGetClipIndex(long objectId);
	private native static int  nativeGetClipType(long objectId);
	private native static int  nativeGetClipTrackIndex(long objectId);
	private native static int  nativeGetClipTrackType(long objectId);
	private native static void nativeSetCenterPosition(long objectId, float nx, float ny);
	private native static void nativeSetScale(long objectId, float sx, float sy);
	private native static void nativeSetRotationAngle(long objectId, float angle);
	private native static void nativeSetPanAndScanParameters(long objectId, float panSpeedX, float panSpeedY);
	private native static void nativeSetImageClipMotionMode(long objectId, int mode);
	private native static int  nativeGetImageClipMotionMode(long objectId);
}
