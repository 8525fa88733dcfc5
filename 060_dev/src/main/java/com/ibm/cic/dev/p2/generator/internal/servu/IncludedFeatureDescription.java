package com.ibm.cic.dev.p2.generator.internal.servu;

/**
 * A feature that a feature description includes: its id, version and ignore flag.
 */
public class IncludedFeatureDescription extends IdentityUnit {
}
