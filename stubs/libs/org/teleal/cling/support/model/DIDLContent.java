// Stand-in for the UPnP library's DIDLContent: the containers and items a Browse returns (kept as
// objects, no DIDL-Lite XML).
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContent {

	private final List<Container> containers = new ArrayList<>();
	private final List<Item> items = new ArrayList<>();

	public void addContainer(Container container) {
		containers.add(container);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public List<Container> getContainers() {
		return containers;
	}

	public List<Item> getItems() {
		return items;
	}
}
