// Stand-in for the UPnP library's MimeType: a type and subtype, shown as "type/subType".
package org.teleal.common.util;

public class MimeType {

	private final String type;
	private final String subType;

	public MimeType(String type, String subType) {
		this.type = type;
		this.subType = subType;
	}

	@Override
	public String toString() {
		return type + "/" + subType;
	}
}
