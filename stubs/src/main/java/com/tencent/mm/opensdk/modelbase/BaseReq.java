// Stand-in for the WeChat open SDK (billing): base of the requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; WeChat's BaseReq carries transaction and openId and declares getType and checkArgs.
 */
public abstract class BaseReq {
}
