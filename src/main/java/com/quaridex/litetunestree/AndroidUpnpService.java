/*
 * Defines the calls that expose a Cling UPnP service, together with its configuration, its device
 * registry and its control point for sending actions.
 */
package com.quaridex.litetunestree;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

    public UpnpService get();

    //设置
    public UpnpServiceConfiguration getConfiguration();

    //注册表
    public Registry getRegistry();

    //控制点
    public ControlPoint getControlPoint();

}
