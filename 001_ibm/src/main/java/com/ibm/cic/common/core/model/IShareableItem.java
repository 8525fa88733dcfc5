package com.ibm.cic.common.core.model;

/**
 * Content that can be shared between offerings: a shareable entity or a shareable unit fragment.
 */
public interface IShareableItem extends IContent {
}
