// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// A message of text, image and web page parts.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public boolean checkArgs() {
        return textObject != null || imageObject != null || mediaObject != null;
    }

    public void toBundle(Bundle bundle) {
        if (textObject != null) {
            textObject.toBundle(bundle);
        }
        if (imageObject != null) {
            bundle.putByteArray("_weibo_message_image", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString("_weibo_message_media_title", mediaObject.title);
            bundle.putString("_weibo_message_media_url", mediaObject.actionUrl);
        }
    }
}
