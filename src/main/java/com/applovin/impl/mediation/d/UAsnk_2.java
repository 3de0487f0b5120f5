/*
 * Empty final class with no fields, constructors or methods of its own.
 */
package com.applovin.impl.mediation.d;

public final class UAsnk_2
{
}
