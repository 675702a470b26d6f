// Stand-in for the UPnP library's PersonWithRole: a person's name and role; shown as the name.
package org.teleal.cling.support.model;

public class PersonWithRole {

	private final String name;
	private final String role;

	public PersonWithRole(String name, String role) {
		this.name = name;
		this.role = role;
	}

	@Override
	public String toString() {
		return name;
	}
}
