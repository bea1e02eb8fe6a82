/*
 * Contract for items that AuthParser turns into signed URLs: an id, a source path segment, a
 * signing key and a sequence id, plus path constants ending in "/".
 */
package com.belvilor.android.framework.parser;

public interface Parseable {
	
	public static final String P_MEDIA = "media/";
	
	public static final String P_AUDIO = "audio/";
	
	public static final String P_VIDEO = "app/";
	
	public static final String P_SNAP = "qudian/";
	
	public static final String P_MUSIC = "music/";
	
	public static final String P_VJP = "jp/";
	
	public String getParseId();
	
	public String getParseSource();
	
	public String getVK();
	
	public long   getSequenceId();
}
