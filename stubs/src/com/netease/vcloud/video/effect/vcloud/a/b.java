// Stand-in for the NetEase VCloud video-effect SDK's obfuscated vcloud.a.b (plain stand-in: the
// GPU renderer is not rebuilt here): a filter group entry that wraps one filter.
package com.netease.vcloud.video.effect.vcloud.a;

public class b extends a {
    private final com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a mFilter;

    public b(com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.a filter) {
        mFilter = filter;
    }
}
