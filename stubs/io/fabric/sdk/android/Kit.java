// Stand-in for Fabric's Kit base class (io.fabric.sdk.android.Kit): what Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
