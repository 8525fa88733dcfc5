package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;

/**
 * A child of CleaningPackagesPlugin that cleans up after a failed install.
 */
public interface ICleaningPackagesPlugin {
    void clean() throws NIFException;
}
