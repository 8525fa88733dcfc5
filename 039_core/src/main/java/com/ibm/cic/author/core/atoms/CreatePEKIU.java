/*
 * Declares an empty public class with no state or behavior.
 */
package com.ibm.cic.author.core.atoms;

public class CreatePEKIU {
}
