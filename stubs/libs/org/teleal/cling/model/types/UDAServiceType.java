// Stand-in for the UPnP library's UDAServiceType: a standard service type such as "AVTransport",
// equal to another of the same type.
package org.teleal.cling.model.types;

public class UDAServiceType {

	private final String type;

	public UDAServiceType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDAServiceType && type.equals(((UDAServiceType) o).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return "urn:schemas-upnp-org:service:" + type + ":1";
	}
}
