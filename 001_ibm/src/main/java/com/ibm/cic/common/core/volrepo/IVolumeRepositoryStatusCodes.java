package com.ibm.cic.common.core.volrepo;

/**
 * Status codes of volume (multi-disk) repositories.
 */
public interface IVolumeRepositoryStatusCodes {
}
