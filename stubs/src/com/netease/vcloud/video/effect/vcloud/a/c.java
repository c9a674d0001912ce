// Stand-in for the NetEase VCloud video-effect SDK's obfuscated vcloud.a.c (plain stand-in: the
// GPU renderer is not rebuilt here): a group of entries applied in list order.
package com.netease.vcloud.video.effect.vcloud.a;

import java.util.LinkedList;

public class c extends a {
    private final LinkedList<a> mEntries;

    public c(LinkedList<a> entries) {
        mEntries = new LinkedList<>(entries);
    }
}
