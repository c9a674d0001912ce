// Stand-in for UMeng share SDK's bean.SHARE_MEDIA (plain stand-in: no share service here): the
// share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
