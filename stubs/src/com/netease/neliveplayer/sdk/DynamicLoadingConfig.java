// Stand-in for the NetEase live player SDK's DynamicLoadingConfig (plain stand-in: the player is
// not rebuilt here): how the SDK would fetch its native libraries at run time.
package com.netease.neliveplayer.sdk;

public class DynamicLoadingConfig {
    public boolean isArmeabi;
    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;

    public enum ArchitectureType {
        ARMEABI, ARMEABI_V7A, ARM64, X86
    }
}
