/*
 * Base of every transform model, giving access to its p2 installable unit.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.p2.model.IP2InstallUnit;

public interface ITransformModel {
	IP2InstallUnit getP2Unit();
}
