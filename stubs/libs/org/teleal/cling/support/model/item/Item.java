// Stand-in for the UPnP library's Item: a playable entry of a content directory with its
// resources.
package org.teleal.cling.support.model.item;

import java.util.Arrays;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {

	public Item(String id, String parentID, String title, String creator, Res... res) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		resources.addAll(Arrays.asList(res));
	}
}
