package com.telvitor.cmn.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.alibaba.fastjson.util.IOUtils;
import com.telvitor.cmn.utils.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoded pictures are downsampled toward at most 720 by 1440 pixels.
 */
public class ByteFactory {
	private static final int WIDTH = 720;// The download pictures, the highest not exceed the width
	private static final int HEIGHT = 1440;// The download pictures, the highest not exceed the height
	
	public static Bitmap getBitmapByRes(Activity context,int res){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and keeps no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bf = BitmapFactory.decodeResource(context.getResources(), res, opt);
		// extractThumbnail center-crops and scales the resource to the screen size.
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(bf, ScreenUtil.getWip(context), ScreenUtil.getHip(context));
		bf.recycle();
		return bitmap;
	}
	
	public static byte[] getAvatorByte(String path){
		Bitmap bmp = getOriginalBitmap(path);
		// Null when the file cannot be read or decoded.
		if(null==bmp) return null;
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(bmp, 256, 256);// set zoom the image to change the size of the picture for the sake of convenience
		// Recycle only when the thumbnail is a distinct bitmap, because recycling the returned one
		// would make the result unusable.
		if(bmp!=bitmap)
			bmp.recycle();
		// high recommended width of 256 grid way to design local picture
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 90 drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        try {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
			// afterwards.
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	} 
	
	/**
	 * use in the head sculpture which not compress.
	 * @param bitmap
	 * @return
	 */
	@Deprecated
	public static byte[] getAvatorByte(Bitmap bitmap){
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 256, 256);// set zoom the image to change the size of the picture for the sake of convenience
		// high recommended width of 256 grid way to design local picture
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	} 
	
	public static Bitmap getBreviaryBitmap(String imgPath){
		// The default thumbnail size is 128 by 128.
		return getBreviaryBitmap(imgPath, 128, 128);
	}
	
	public static Bitmap getBreviaryBitmap(String imgPath,int width,int height){
		Bitmap original = getOriginalBitmap(imgPath);
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(original, width, height);
		if(original!=bitmap){
			original.recycle();
		}
		return bitmap;
	}
	public static Bitmap getAvatorBitmap(String imgPath){
		Bitmap original = getBreviaryBitmap(imgPath);
		Bitmap bitmap = ImgUtil.toCircleBitmap(original);
		if(original!=bitmap){
			original.recycle();
		}
		return bitmap;
	}
	
	public static byte[] getOriginalByte(String path){
		Bitmap bmp = getOriginalBitmap(path);
		// Null when the file cannot be read or decoded.
		if(null==bmp) return null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	public static byte[] getByte(String path){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		try{
			is = new FileInputStream(new File(path));
			// Copies in 10 KB chunks. On any exception the caller gets null, not the bytes copied
			// before it.
			byte [] bytes = new byte[1024*10];
			int len = 0;
			while(true){
				len = is.read(bytes);
				if(len==-1){
					baos.flush();
					baos.close();
					is.close();
					break;
				}else{
					baos.write(bytes, 0, len);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			IOUtils.close(is);
		}
		return baos.toByteArray();
	}
	
	public static Bitmap getOriginalBitmap(String path){
		Bitmap bmp = null;
		InputStream is = null;
		try{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// ImgUtil picks the sample size against the 720 by 1440 bounds before the real decode.
			opt.inSampleSize = ImgUtil.calculateInSampleSize(path, WIDTH, HEIGHT);
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			 
			is = new FileInputStream(new File(path));
			bmp = BitmapFactory.decodeStream(is,null,opt);
			// Rotation is corrected after decoding, so the returned bitmap may differ from the
			// decoded one.
			bmp = ImgUtil.getRotate(path, bmp);// get picture, then check the rotation angle to a normal angle (if need)
			is.close();
		}catch(Exception e){
			// Any failure yields null instead of throwing.
			bmp = null;
		}finally{
			IOUtils.close(is);
		}
		return bmp;
	}
}
