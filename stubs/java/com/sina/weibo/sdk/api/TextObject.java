// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject {
    public String text;

    void toBundle(Bundle bundle) {
        bundle.putString("_weibo_message_text", text);
    }
}
