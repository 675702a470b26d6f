package com.quaridex.litetunestree;

import org.teleal.cling.model.meta.Device;

/**
 * A device as a list entry: equal to another entry for the same device, shown by its display
 * name.
 */
public class DeviceDisplay {
    final Device device;

    public DeviceDisplay(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceDisplay && device.equals(((DeviceDisplay) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return device.getDisplayString();
    }
}
