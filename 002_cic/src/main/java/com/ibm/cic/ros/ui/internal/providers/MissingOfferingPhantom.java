/*
 * Empty marker type, wrapped as the only child of a repository with no offerings or fixes.
 */
package com.ibm.cic.ros.ui.internal.providers;

public class MissingOfferingPhantom
{
}
