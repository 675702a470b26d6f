// Stand-in for the UPnP library's BrowseFlag: what a Browse asks for, shown as its UPnP value.
package org.teleal.cling.support.model;

public enum BrowseFlag {
	DIRECT_CHILDREN("BrowseDirectChildren");

	private final String value;

	BrowseFlag(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
