// Stand-in for the Sina Weibo SDK: the content of a share.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
