/*
 * Abstract base for a user name whose text each subclass supplies through toString.
 */
package com.ibm.cic.common.core.utils;

public abstract class UserName
{
    /**
     * Redeclared abstract, so every concrete subclass must override Object's default toString.
     */
    public abstract String toString();
}
