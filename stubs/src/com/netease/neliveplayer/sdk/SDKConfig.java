// Stand-in for the NetEase live player SDK's SDKConfig (plain stand-in: the player is not rebuilt
// here): the options given to NELivePlayer.init.
package com.netease.neliveplayer.sdk;

public class SDKConfig {
    public DynamicLoadingConfig dynamicLoadingConfig;
    public NELivePlayer.OnDataUploadListener dataUploadListener;
}
