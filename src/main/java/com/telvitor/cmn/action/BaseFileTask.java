/*
 * Uploads an image as the multipart field "file1" through one AsyncHttpClient shared by every
 * instance. upLoad and upLoadAvator differ only in how ByteFactory turns the file into bytes; both
 * show a toast and send nothing when no bytes come back. Failures are forwarded to the optional
 * errListener, and success is not reported. The uploads read fileUrl and c, which only the
 * two-argument constructor sets.
 */
package com.telvitor.cmn.action;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.ByteArrayInputStream;

public abstract class BaseFileTask {
	
	private FileURL fileUrl;
	private Context c;
	protected static AsyncHttpClient client = new AsyncHttpClient();
	private AsyncHttpResponseHandler errListener;
	
	public BaseFileTask() {
	}
	
	public BaseFileTask(Context c, FileURL fileUrl) {
		this.c = c;
		this.fileUrl = fileUrl;
	}
	
	public void setErrListener(AsyncHttpResponseHandler errListener) {
		this.errListener = errListener;
	}
	
	public void upLoad() {
		String ext = fileUrl.getExt();
		byte[] b = null;
		// gif files are sent unchanged
		if("gif".equals(ext)) {
			b = ByteFactory.getByte(fileUrl.getFilePath());
		}else {
			b = ByteFactory.getOriginalByte(fileUrl.getFilePath());
		}
		if(b == null){
			ToastUtil.show(c, "图片读取失败!");
		}else{
			post(b);
		}
	}
	
	public void upLoadAvator() {
		String filePath = fileUrl.getFilePath();
		byte[] b = ByteFactory.getAvatorByte(filePath);
		if(b == null){
			ToastUtil.show(c, "图片读取失败!");
		}else{
			post(b);
		}
	}

	private void post(byte[] buf) {
		RequestParams params = new RequestParams();
		params.put("file1",new ByteArrayInputStream(buf),fileUrl.getFileName());
		// Example: module "chat" gives host + "/image/youxin/chat?date=" + date + "&fileName=" +
		// name, with date and fileName appended as they are.
		String url = getImageHost() + "/image/youxin/" + fileUrl.getModule() + "?date=" + fileUrl.getDate() + "&fileName=" + fileUrl.getFileName();
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				// The library's own failure handling runs first, then the same error and content
				// go to errListener.
				super.onFailure(error, content);
				if(errListener != null){
					errListener.onFailure(error, content);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	protected abstract String getImageHost();
}
