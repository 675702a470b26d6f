// Stand-in for the UPnP library's MusicTrack: an item whose artist and album are kept as the
// UPNP.ARTIST and UPNP.ALBUM properties.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {

	public MusicTrack(String id, String parentID, String title, String creator, String album,
			PersonWithRole artist, Res... res) {
		super(id, parentID, title, creator, res);
		if (artist != null) properties.add(new Property.UPNP.ARTIST(artist));
		if (album != null) properties.add(new Property.UPNP.ALBUM(album));
	}
}
