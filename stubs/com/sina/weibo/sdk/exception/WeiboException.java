// Stand-in for the Sina Weibo SDK: a failed request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
