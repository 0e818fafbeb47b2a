// Stand-in for the Umeng social SDK, which no registry serves: there is no share board and no
// SSO handler, so this config changes nothing.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void removePlatform(SHARE_MEDIA... platforms) {
    }

    public void closeToast() {
    }

    /** 没有注册任何 SSO 授权，所以总是 null */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
