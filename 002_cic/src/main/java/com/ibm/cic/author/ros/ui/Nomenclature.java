/*
 * Re-exposes the core Nomenclature under this UI package without adding members.
 */
package com.ibm.cic.author.ros.ui;

public class Nomenclature extends com.ibm.cic.author.ros.core.Nomenclature {
}
