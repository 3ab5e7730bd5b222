/*
 * Interface through which background handlers report a result, its position, reference key and
 * timeout flag.
 */
package com.taltevel.frame.data.net;

/**
 * 异步回调接口
 */
public interface CallbackListener {

	boolean callback(String type,int position,Object obj,boolean bolTimeout,String refKey);
}
