/*
 * Turns requests into JSON payloads or URLs and hands each to the DataProcessor singleton, passing
 * along the caller's event type, callback and key. requestGet sends a MoliscMessage's own JSON.
 * requestPost and requestPost2 wrap one or two messages as parameters of a ServiceMessage
 * addressed to "mobileGatewayService", carrying the device id and method name. All three post to
 * Const's object feed URL. Image and PDF requests build URLs on Const's image root. Methods with a
 * try block print and swallow exceptions, so callers see no exception from them.
 */
package com.taltevel.frame.manager;

import android.content.Context;
import android.os.Handler;

import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.mo.JSONUtil;
import com.taltevel.frame.data.mo.MoliscMessage;
import com.taltevel.frame.data.mo.ServiceMessage;
import com.taltevel.frame.data.net.CallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HttpManager {

	private static final String TAG 	= HttpManager.class.getSimpleName();

	public static void requestGet(Context context, MoliscMessage mo,
			String eventType, CallbackListener cb, String key) {
		try {
			// A null mo throws here and ends in the catch, so no request is sent.
			JSONObject jo = mo.wrapObject();
			String jsonText = jo.toString();
			DataProcessor.getInstance().reqProcData(context,
							Const.getRequestServerUrl(), jsonText, eventType, cb,
							key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void requestWeather(Context context, int position, String eventType, CallbackListener cb) {
		try {
			String url = "http://m.weather.com.cn/data/" + "101190401" + ".html";
			// Uses a plain GET via reqGet instead of the JSON post path.
			DataProcessor.getInstance().reqGet(context, url, eventType, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void requestImageByAvatar(Context context, String imgUrl, int position, String eventType, CallbackListener cb) {
		// imgUrl is joined directly to the image root with no separator, so it must begin with its
		// own "/". There is no try block here, so exceptions reach the caller.
		DataProcessor.getInstance().imageProc(context, Const.getImageUrl() + imgUrl, "jpeg", eventType, cb, position);
	}
	
	public static void requestImageByUid(Context context, int uid, int position, String eventType, CallbackListener cb) {
		// The uid is appended after "userId=": uid 42 yields a URL ending in "userId=42". This
		// path goes through imageProc2 rather than imageProc.
		DataProcessor.getInstance().imageProc2(context, Const.getLiveIconUrl() + uid, "jpeg", eventType, cb, position);
	}

	public static DataHandler requestPdf(Context context, Handler mHandler, String pdf, int position, String eventType, CallbackListener cb, String key) {
		// The pdf argument becomes the value of the path parameter. The method returns the
		// DataHandler that pdfProc gives back.
		String url = Const.getImageUrl() +  "/fileFeed.action?service=magazineService&action=viewFile&type=PDF&path=" + pdf;
		return DataProcessor.getInstance().pdfProc(context, mHandler, url, eventType, cb, position, key);
	}

	
	public static void requestPost(Context context, MoliscMessage mo,
			String method, String eventType, CallbackListener cb, String key) {
		try {
			ServiceMessage viewForm = new ServiceMessage();
			viewForm.setService("mobileGatewayService");
			// String concatenation turns a null DeviceID into "null" instead of throwing.
			viewForm.setClientIdentifier("" + DataModel.DeviceID);
			viewForm.setMethod(method + "");
			// With a null mo, setParameters is never called, and the message goes out with
			// whatever parameters ServiceMessage holds by default.
			if (mo != null) {
				List<Object> parameters = new ArrayList<Object>();
				Object objectParameter = JSONUtil.wrapObject(mo);
				parameters.add(objectParameter);
				viewForm.setParameters(parameters);
			}
			String jsonText = JSONUtil.serviceMessageToJSONStringer(viewForm);
			DataProcessor.getInstance().reqProcData(context,
							Const.getRequestServerUrl(), jsonText, eventType, cb,
							key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void requestPost2(Context context, MoliscMessage mo1, MoliscMessage mo2,
			String method, String eventType, CallbackListener cb, String key) {
		try {
			ServiceMessage viewForm = new ServiceMessage();
			viewForm.setService("mobileGatewayService");
			viewForm.setClientIdentifier("" + DataModel.DeviceID);
			viewForm.setMethod(method + "");
			// Parameters are set only when both messages are present; if either is null, neither
			// is sent. They are sent in the order mo1, then mo2.
			if (mo1 != null && mo2 != null) {
				List<Object> parameters = new ArrayList<Object>();
				Object objectParameter1 = JSONUtil.wrapObject(mo1);
				parameters.add(objectParameter1);
				Object objectParameter2 = JSONUtil.wrapObject(mo2);
				parameters.add(objectParameter2);
				viewForm.setParameters(parameters);
			}
			String jsonText = JSONUtil.serviceMessageToJSONStringer(viewForm);
			DataProcessor.getInstance().reqProcData(context,
							Const.getRequestServerUrl(), jsonText, eventType, cb,
							key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
