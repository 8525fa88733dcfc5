/*
 * Mutable pair of download and artifact sizes stored as longs; the no-argument constructor leaves
 * both at zero until the setters are called.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

/**
 * Encapsulates the download and artifact size of an artifact.
 */
public class SizeT {
    private long fDLSize, fArtSize;

    public SizeT(long downloadSize, long artifactSize) {
        fDLSize = downloadSize;
        fArtSize = artifactSize;
    }

    public SizeT() {
    }

    public long getArtifactSize() {
        return fArtSize;
    }

    public long getDownloadSize() {
        return fDLSize;
    }

    public void setDownloadSize(long size) {
        fDLSize = size;
    }

    public void setArtifactSize(long size) {
        fArtSize = size;
    }
}
