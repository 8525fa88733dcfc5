package com.ibm.cic.common.downloads;

/**
 * A group of transfers that belong together; listeners are told when it is closed.
 */
public interface ITransferSession {
}
