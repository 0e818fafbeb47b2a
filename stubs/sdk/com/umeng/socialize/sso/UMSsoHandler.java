// Stand-in for the Umeng social SDK, which no registry serves: the type of an SSO handler (none is
// ever registered here).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
