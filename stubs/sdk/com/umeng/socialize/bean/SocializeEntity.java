// Stand-in for the Umeng social SDK, which no registry serves: holds what the app set on one
// social service.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {
    public final String mDescriptor;
    public String shareContent;
    public UMediaObject shareMedia;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
