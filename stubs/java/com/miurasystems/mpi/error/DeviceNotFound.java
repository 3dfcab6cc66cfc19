// Stand-in for the Miura card reader SDK's DeviceNotFound: the reader could not be reached.
package com.miurasystems.mpi.error;

public class DeviceNotFound extends Exception {
    public DeviceNotFound(String message) {
        super(message);
    }
}
