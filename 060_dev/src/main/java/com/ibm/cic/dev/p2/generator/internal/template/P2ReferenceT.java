/*
 * Wraps one p2 install unit and takes its id and version from it. The download and install sizes
 * stay zero until setSizeInfo is called. Equality and hash code come from the wrapped unit, so two
 * references to equal units count as duplicates in EclipseEntityT.addP2Reference and in hash sets.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.dev.p2.generator.internal.servu.IdentityUnit;
import com.ibm.cic.p2.model.IP2InstallUnit;

/**
 * A reference to a P2 IU.
 */
public class P2ReferenceT extends IdentityUnit {
    private IP2InstallUnit fUnit;
    private long fDlSize, fInstSize;

    public P2ReferenceT(IP2InstallUnit unit) {
        // The unit must be non-null, since this constructor and equals and hashCode all call
        // methods on it.
        fUnit = unit;
        fId = unit.getId();
        fVersion = unit.getVersionStr();
    }

    public IP2InstallUnit getP2Unit() {
        return fUnit;
    }

    public void setSizeInfo(long dlSize, long instSize) {
        fDlSize = dlSize;
        fInstSize = instSize;
    }

    public long getDownloadSize() {
        return fDlSize;
    }

    public long getInstallSize() {
        return fInstSize;
    }

    public boolean equals(Object o) {
        if (o instanceof P2ReferenceT) {
            P2ReferenceT other = (P2ReferenceT) o;
            return other.fUnit.equals(fUnit);
        }
        return false;
    }

    public int hashCode() {
        return fUnit.hashCode();
    }
}
