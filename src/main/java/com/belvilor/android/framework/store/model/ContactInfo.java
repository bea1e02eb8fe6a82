/*
 * Holds a contact whose identity is its phone number alone. displayName plays no part in equals or
 * hashCode, so two entries with the same phone and different names match.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.utils.StringUtil;

public class ContactInfo {

	private static final long serialVersionUID = -1227939717518142102L;

	public String phone;
	
	//显示的名字
	public String displayName;

	public ContactInfo(){
	}

	public ContactInfo(String phone) {
		this.phone = phone;
	}

	public ContactInfo(String phone,String displayName) {
		this.phone = phone;
		this.displayName = displayName;
	}

	@Override
	public int hashCode() {
		int hashCode = 17;
		// When StringUtil.isNull(phone) holds, this term is 0, which gives 31 * 17 = 527.
		hashCode = 31 * hashCode + (StringUtil.isNull(phone) ? 0 : phone.hashCode());
		return hashCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		return o instanceof ContactInfo && (this.phone == null ? ((ContactInfo)o).phone == null : this.phone.equals(((ContactInfo)o).phone));
	}
}
