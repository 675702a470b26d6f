// Stand-in for the UPnP library's Res: a resource of an item, its URL (value), mime type, size
// and duration.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {

	private final MimeType mimeType;
	private final Long size;
	private final String value;
	private String duration;

	public Res(MimeType mimeType, Long size, String value) {
		this.mimeType = mimeType;
		this.size = size;
		this.value = value;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public String getValue() {
		return value;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
