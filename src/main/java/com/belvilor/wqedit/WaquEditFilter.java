/*
 * Wraps one native filter object and gets or sets its parameters by name, with one pair of methods
 * for each of int, float, boolean and String values. Each call checks invalidObject() first. On an
 * invalid filter, setters do nothing and getters return 0, 0, false or null, which can't be told
 * apart from a real parameter value of that kind. getFilterId likewise returns 0 when invalid.
 * WaquEditClip returns these wrappers from addFilter, modifyFilter and getFilterByIndex.
 */
package com.belvilor.wqedit;

public class WaquEditFilter extends WaquEditObject {
	
	public void setParamIntValue(String param, int value){
		if(!invalidObject())
			nativeSetParamIntValue(m_internalObject, param, value);
	}
	
	/**
	 * Returns 0 for an invalid filter, the same as a stored value of 0.
	 */
	public int getParamIntValue(String param){
		return invalidObject() ? 0 : nativeGetParamIntValue(m_internalObject, param);
	}
	
	public void setParamFloatValue(String param, float value){
		if(!invalidObject())
			nativeSetParamFloatValue(m_internalObject, param, value);
	}
	
	public float getParamFloatValue(String param){
		return invalidObject() ? 0 : nativeGetParamFloatValue(m_internalObject, param);
	}
	
	public void setParamBoolValue(String param, boolean value){
		if(!invalidObject())
			nativeSetParamBoolValue(m_internalObject, param, value);
	}
	
	public boolean getParamBoolValue(String param){
		return invalidObject() ? false : nativeGetParamBoolValue(m_internalObject, param);
	}
	
	public void setParamStringValue(String param, String value){
		if(!invalidObject())
			nativeSetParamStringValue(m_internalObject, param, value);
	}
	
	public String getParamStringValue(String param){
		return invalidObject() ? null : nativeGetParamStringValue(m_internalObject, param);
	}
	
	public int getFilterId(){
		return invalidObject() ? 0 : nativeGetFilterId(m_internalObject);
	}

	/**
	 * Native methods take the filter handle and the parameter name, and the value for setters.
	 */
	private native static void nativeSetParamIntValue(long objectID, String param, int value);
	private native static int  nativeGetParamIntValue(long objectID, String param);
	private native static void nativeSetParamFloatValue(long objectID, String param, float value);
	private native static float nativeGetParamFloatValue(long objectID, String param);
	private native static void nativeSetParamBoolValue(long objectID, String param, boolean value);
	private native static boolean nativeGetParamBoolValue(long objectID, String param);
	private native static void nativeSetParamStringValue(long objectID, String param, String value);
	private native static String nativeGetParamStringValue(long objectID, String param);
	private native static int nativeGetFilterId(long objectID);
}
