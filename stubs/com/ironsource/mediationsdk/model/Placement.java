// Stand-in for the IronSource ad SDK (no registry serves it); see IronSource.java.
package com.ironsource.mediationsdk.model;

public class Placement {
}
