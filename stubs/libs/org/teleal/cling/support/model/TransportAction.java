// Stand-in for the UPnP library's TransportAction: the actions a renderer lists in
// GetCurrentTransportActions (each name is the UPnP value).
package org.teleal.cling.support.model;

public enum TransportAction {
	Play, Stop, Pause, Seek, Next
}
