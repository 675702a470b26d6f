// Stand-in for the UPnP library's DIDLObject: the id, parent id, title, creator, resources and
// properties shared by containers and items of a content directory.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	protected String id;
	protected String parentID;
	protected String title;
	protected String creator;
	protected final List<Res> resources = new ArrayList<>();
	protected final List<Property<?>> properties = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	/** The value of the first property of the given class, or null when there is none. */
	public <V> V getFirstPropertyValue(Class<? extends Property<V>> type) {
		for (Property<?> p : properties)
			if (type.isInstance(p)) return type.cast(p).getValue();
		return null;
	}

	public abstract static class Property<V> {

		private final V value;

		protected Property(V value) {
			this.value = value;
		}

		public V getValue() {
			return value;
		}

		public static class UPNP {

			public static class ARTIST extends Property<PersonWithRole> {
				public ARTIST(PersonWithRole value) {
					super(value);
				}
			}

			public static class ALBUM extends Property<String> {
				public ALBUM(String value) {
					super(value);
				}
			}
		}
	}
}
