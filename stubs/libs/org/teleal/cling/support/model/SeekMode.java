// Stand-in for the UPnP library's SeekMode: the Unit of a Seek (its name is the UPnP value).
package org.teleal.cling.support.model;

public enum SeekMode {
	ABS_TIME, REL_TIME
}
