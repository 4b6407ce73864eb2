/*
 * The network stage of an image request. load() marks the request's hash in a static set, runs the
 * download on a new Timer thread, and returns the result to the creating thread's Handler. That
 * Handler clears the mark and calls CacheProcessor.disposeFromNet. A second timer clears the mark
 * after 8 seconds regardless, and decoding is either full size or sampled by the limits.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.util.IOUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance is created per request. The static set holds the hash codes of requests in flight,
 * so repeated requests for the same code are dropped.
 */
public class RemoteResource{
	private CacheProcessor processor;
	private int hashCode;
	/**
	 * Synchronized because marks are added on the requesting thread and removed on the handler and
	 * timer threads.
	 */
	private static Set<Integer> set = Collections.synchronizedSet(new HashSet<Integer>()); 
	private static ExecutorService pool = Executors.newFixedThreadPool(10);
	
	public RemoteResource(CacheProcessor processor,int hashCode){
		this.processor = processor;
		this.hashCode = hashCode;
	}
	
	public static RemoteResource getInstance(CacheProcessor processor,int hashCode){
		// Always a new instance; repeated requests are told apart only by the shared set.
		return new RemoteResource(processor, hashCode);
	}
	
	public void load() {
		// Already in flight: return without loading. The mark is cleared when the result is
		// handled or after 8 seconds.
		if(!set.add(hashCode)){
			return ;
		}
		
		TimerTask loadTask = new TimerTask(){
			@Override
			public void run() {
				Bitmap temp = null;
				// The same size choice as the file-cache lookup in CacheProcessor.process.
				if(processor.isFullSize()){
					temp = loadFullSize(processor.getUrl());
				}else{
					temp = loadBySize(processor.getUrl(),processor.getLimitW(), processor.getLimitH());
				}
				// A failed load delivers null too, so the displayer still shows the error image.
				notifyFinish(temp);
			}
		};
		
		final Timer loadTimer = new Timer();
		// Each load runs on its own new Timer thread, starting immediately.
		loadTimer.schedule(loadTask, 0);
		
		// release the request mark and cancel the load after a timeout
		Timer timer = new Timer();
		// After 8000 ms the mark is released and the load timer is cancelled. Timer.cancel does
		// not interrupt a task that is already running.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				try {
					set.remove(hashCode);
					loadTimer.cancel();
				} catch (Exception e) {
				}
			}
		}, 8000);
	}
	
	/**
	 * Makes two GETs, the first only to read the bounds for the sample size, then decodes in
	 * RGB_565, which uses 2 bytes per pixel. Returns null on any failure, including running out of
	 * memory.
	 */
	public static Bitmap loadBySize(String url,int w,int h){
		HttpConnection conn = new HttpConnection(url, "GET");
		
		InputStream isSize = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			isSize = conn.conn();
			if (isSize == null) {
				// No body (error, non-2xx or timeout) returns null without a second request.
				return bitmap;
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first response is consumed by the size probe, so a second GET is made for the
			// decode.
			opt.inSampleSize = ImgUtil.calculateInSampleSize(isSize, w, h);
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			
			conn.close();
			conn = new HttpConnection(url, "GET"); 
			is = conn.conn();
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			conn.close();
		}catch(OutOfMemoryError e){
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
		} finally {
			IOUtils.close(is); 
			IOUtils.close(isSize); 
		}
		
		return bitmap;
	}
	
	/**
	 * A single GET decoded at the image's own size, so large images need the most memory here.
	 */
	public static Bitmap loadFullSize(String url){
		HttpConnection conn = new HttpConnection(url, "GET");
		
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = conn.conn();
			if (is != null) {
				// Full-size images are decoded with default options, with no sampling.
				bitmap = BitmapFactory.decodeStream(is);
			}
		}catch(OutOfMemoryError e){
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
		} finally {
			IOUtils.close(is);
		}
		return bitmap;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this instance, so
	 * disposeFromNet runs there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			// Clearing the mark here lets the next request for the same hash start at once; the
			// later timer removal is then harmless.
			set.remove(hashCode);
			processor.disposeFromNet(bitmap);
		}
	};
	
	private void notifyFinish(final Bitmap bitmap){
		// Each Timer thread calls prepare only once; a second call on the same thread would throw.
		Looper.prepare();
		Message msg = new Message();
		msg.obj = bitmap;
		// The message carries the bitmap to the queue of the thread that created the handler.
		handler.sendMessage(msg);
		// Nothing is handled on this thread, so its loop is quit at once and the thread can end.
		Looper.myLooper().quit();
		Looper.loop();
	}
}
