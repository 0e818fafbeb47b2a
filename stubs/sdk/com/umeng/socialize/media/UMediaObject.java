// Stand-in for the Umeng social SDK, which no registry serves: anything setShareMedia accepts.
package com.umeng.socialize.media;

public interface UMediaObject {
}
