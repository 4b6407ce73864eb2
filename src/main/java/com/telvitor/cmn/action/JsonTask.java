/*
 * Sends one BaseAction as an HTTP POST whose single "data" field holds the action's encrypt()
 * output, and gives the decrypted JSON reply to a TaskListener as a map. The order is an optional
 * showLoading, then start(listener); post() alone sends with no listener, so the reply is dropped.
 * Every task shares one static client, and cancel(context) stops the requests sent with that
 * context.
 */
package com.telvitor.cmn.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telvitor.cmn.dialog.LoadingDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JsonTask {

	public static final String NULL_ERR = "网络状态不稳定";
	public static final String NET_ERR = "网络连接错误";
	public static final String PARSE_ERR = "访问网络出错，请联系管理员";
	public static final String SUCCESS = "success";
	public static final int MIN_SIZE = 20;
	private BaseAction action;
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The library holds each response handler only weakly: kept here until its answer is handled.
	 */
	private static Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());
	private TaskListener listener;
	private LoadingDialog dialog;
	private Context context;
	
	public JsonTask(BaseAction action) {
		this.action = action;
	}
	
	public void showLoading(Context c,String hint){
		// The request is tied to this context, so cancel(c) can stop it.
		context = c;
		dialog = new LoadingDialog(c,hint);
		dialog.show();
	}
	
	public void start(TaskListener listener){
		this.listener = listener;
		post();
	}
	
	public void post() {
		// The timeout is set on the shared client, so it applies to every task's requests.
		client.setTimeout(5000);
		RequestParams params = new RequestParams("data",action.encrypt());
		String url = action.getUrl();
		client.post(context, url, params, new AsyncHttpResponseHandler() {
			{
				// Instance initializer: the handler joins pending as it is created, and onFinish
				// removes it after success or failure.
				pending.add(this);
			}
			@Override
			public void onFinish() {
				pending.remove(this);
			}
			@Override
			public void onSuccess(int statusCode, String res) {
				// The dialog closes before the listener runs, on success and failure alike.
				if(dialog != null){
					dialog.cancel();
				}
				if(listener!=null){
					if(NzhUtil.checkObj(res)){
						// fastjson's parseObject returns a JSONObject, which is a Map<String,
						// Object>.
						Map<String, Object> m = JSON.parseObject(action.decrypt(res));
						listener.onExecute(m);
					}else{
						listener.onErr(res,NULL_ERR);
					}
				}
			}
			@Override
			public void onFailure(Throwable err, String res) {
				err.printStackTrace();
				if(dialog != null){
					dialog.cancel();
				}
				if(listener != null){
					listener.onErr(res,err.getMessage());
				}
			}
		});
	}
	
	public static boolean prompt(Context c,Map<String, Object> map,String s) {
		boolean isSuccess = true;
		// Example: a reply whose result is "success", with s "ok", shows "ok" and returns true.
		// Any other result is shown as the toast and returns false.
		String result = NzhUtil.toString(map.get("result"));
		if(!SUCCESS.equals(result)){
			ToastUtil.show(c, result);
			isSuccess = false;
		}else{
			if(NzhUtil.checkObj(s)){
				ToastUtil.show(c, s);
			}
		}
		return isSuccess;
	}
	
	public static void cancel(Context c){
		// The true flag lets running requests be interrupted, not only queued ones dropped.
		client.cancelRequests(c, true);
	}
}
