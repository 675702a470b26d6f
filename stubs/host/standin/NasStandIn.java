// Stands in for a DLNA media server on the network (a NAS): a MediaServer device whose
// ContentDirectory lists a folder tree, sub-folders as containers and .wav files as music tracks
// with file: resources, sorted by name. Object ids are "0" for the root and "0/<relative path>"
// below it. Host side only: tests and the start runner join it.
package standin;

import java.io.File;
import java.util.Arrays;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class NasStandIn {

	private final File root;
	private final RemoteDevice device;

	public NasStandIn(String friendlyName, File root) {
		this.root = root;
		device = new RemoteDevice(new UDADeviceType("MediaServer"), friendlyName,
				new Service(new UDAServiceType("ContentDirectory"), this::browse));
	}

	public RemoteDevice getDevice() {
		return device;
	}

	private void browse(ActionInvocation inv) throws ActionException {
		String id = (String) inv.getInput("ObjectID");
		File dir = id.equals("0") ? root : new File(root, id.substring(2));
		File[] files = dir.listFiles();
		if (files == null || !BrowseFlag.DIRECT_CHILDREN.toString().equals(inv.getInput("BrowseFlag")))
			throw new ActionException(701, "No such container");
		Arrays.sort(files);
		DIDLContent didl = new DIDLContent();
		for (File f : files) {
			String childId = id + "/" + f.getName();
			if (f.isDirectory()) {
				Container c = new Container();
				c.setId(childId);
				c.setParentID(id);
				c.setTitle(f.getName());
				didl.addContainer(c);
			} else if (f.getName().toLowerCase().endsWith(".wav")) {
				String name = f.getName();
				didl.addItem(new MusicTrack(childId, id, name.substring(0, name.length() - 4), null, dir.getName(), null,
						new Res(new MimeType("audio", "x-wav"), f.length(), f.toURI().toString())));
			}
		}
		System.out.println("nas: Browse " + id);
		inv.setOutput("Result", didl);
	}
}
