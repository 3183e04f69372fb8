/*
 * Marker interface with no members; every user casts it to BCIAPManager.BillingListener.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

public interface BillingCallback
{
}
