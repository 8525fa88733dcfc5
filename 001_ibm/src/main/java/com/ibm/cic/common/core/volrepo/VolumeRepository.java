package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.logging.Logger;

/**
 * The volume (multi-disk) repository. Its classes log through its logger.
 */
public class VolumeRepository {

	static final Logger log = Logger.getLogger(VolumeRepository.class);
}
