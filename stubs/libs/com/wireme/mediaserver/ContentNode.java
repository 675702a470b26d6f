// Replacement for the media server's ContentNode: a content tree entry, either a container or an
// item with the full path of its file.
package com.wireme.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentNode {

	private final String id;
	private final Container container;
	private final Item item;
	private final String fullPath;

	public ContentNode(String id, Container container) {
		this(id, container, null, null);
	}

	public ContentNode(String id, Item item, String fullPath) {
		this(id, null, item, fullPath);
	}

	private ContentNode(String id, Container container, Item item, String fullPath) {
		this.id = id;
		this.container = container;
		this.item = item;
		this.fullPath = fullPath;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	public String getFullPath() {
		return fullPath;
	}
}
