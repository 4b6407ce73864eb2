/*
 * Caches decoded bitmaps on external storage and loads them back. Each cached file is named after
 * the last path segment of its URL, prefixed "1_" for the full-size copy or "0_" for the
 * size-limited copy, inside getSDPath()/cachePath. Saving a full-size copy deletes the
 * size-limited one, and loadBySize falls back to the full-size file when no size-limited file
 * exists. downLoad exports a cached bitmap to a separate download folder.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alibaba.fastjson.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCache {
	private static final int MB = 1024 * 1024;
	/**
	 * Measured in MB, compared against freeSpaceOnSd(); saves are skipped below it.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;// The minimum threshold SD card space
	
	/**
	 * Returns null when the full-size file is missing, cannot be decoded, or memory runs out.
	 */
	public static Bitmap loadFullSize(String cachePath,String url){
		InputStream in = null;
		Bitmap bmp = null;
		try{
			String nameEn = translateName(url, true);
			String dir = getDirectory(cachePath);
			File file = new File(dir + "/" + nameEn);
			if(file.exists()){
				in = new FileInputStream(file);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving memory
				// for the full-size image.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				
				bmp = BitmapFactory.decodeStream(in, null, opt);
			}
		}catch(OutOfMemoryError e){
			// Out-of-memory is swallowed after requesting collection, so callers just see null.
			System.gc();
			System.runFinalization();
		}catch(Exception e){
		}finally{
			IOUtils.close(in);
		}
		return bmp;
	}
	
	/**
	 * Decodes the cached file downsampled toward width and height, preferring the "0_" copy over
	 * the "1_" copy.
	 */
	public static Bitmap loadBySize(String cachePath,String url,int width,int height){
		InputStream in = null;
		Bitmap bmp = null;
		try{
			String nameEn = translateName(url, false);
			String dir = getDirectory(cachePath);
			File file = new File(dir + "/" + nameEn);
			if(!file.exists()){
				nameEn = translateName(url, true);
				file = new File(dir + "/" + nameEn);
			}
			//check for large image if exist, otherwise we need to read from remote service
			if(file.exists()) {// Determine whether a file exists
				in = new FileInputStream(file);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = ImgUtil.calculateInSampleSize(in, width, height);
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				
				in = new FileInputStream(file);
				bmp = BitmapFactory.decodeStream(in, null, opt);
			}
		}catch(OutOfMemoryError e){
			System.gc();
			System.runFinalization();
		}catch(Exception e){
		}finally{
			IOUtils.close(in);
		}
		return bmp;
	}

	/**
	 * Only the "0_" entry is removed after a full-size save, so at most one copy of each URL stays
	 * once a full-size copy exists.
	 */
	public static void save(String cachePath, Bitmap bitmap,String url,boolean isFullSize) {
		saveBitmap(cachePath,bitmap, url, isFullSize);
		//if full-size cache is created, clean old thumbnail
		if(isFullSize){
			deleteBitmap(cachePath, url);
		}
	}
	
	private static void deleteBitmap(String cachePath, String url){
		String dir = getDirectory(cachePath);
		
		String nameEn = translateName(url, false);
		File file = new File(dir, nameEn);
		if(file.exists()){
			file.delete();
		}
	}

	private static void saveBitmap(String cachePath, Bitmap bitmap,String url,boolean isFullSize) {
		if (bitmap == null){
			return;
		}
		// Returns without saving when free space is under 10 MB.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		String dir = getDirectory(cachePath);
		String nameEn = translateName(url,isFullSize);
		
		File path = new File(dir);
		if (!path.exists()) {
			try {
				path.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		OutputStream out = null;
		try {
			File file = new File(dir + "/" + nameEn);
			file.createNewFile();
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			Log.w("ImageFileCache", "FileNotFoundException");
		} catch (IOException e) {
			Log.d("error", e.getMessage());
		}finally{
			IOUtils.close(out);
		}
	}
	
	/**
	 * The local file's raw bytes are stored as the full-size entry without re-encoding; nothing is
	 * stored when the file cannot be read.
	 */
	public static void saveLocalBitmap(String cachePath,String bmp,String url){
		byte[] bs = ByteFactory.getByte(bmp);
		if(bs == null)
			return;

		try{
			File dir = new File(getDirectory(cachePath)+"/");
			if(!dir.exists()){
				dir.mkdirs();
			}
			String nameEn = translateName(url,true);// Save the picture of the full - size
			
			// Both saving methods overwrite an existing entry with the same name.
			File file = new File(dir,nameEn);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bs);
			fos.flush();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		// Available blocks times block size, in whole MB after truncation; for example 5000 blocks
		// of 4096 bytes is 20480000 bytes, about 19.5, so 19.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize() / MB);
		
		return (int) sdFreeMB;
	}
	
	public static String getDirectory(String cachePath) {
		return getSDPath() + "/" + cachePath;
	}

	/**
	 * Returns an empty string when storage is not mounted, so getDirectory then yields "/" +
	 * cachePath.
	 */
	public static String getSDPath() { // Get SD card path
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// determine the sd card is available
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();

		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return "";
		}
	}

	private static String translateName(String url,boolean isFullSize){
		// Keeps only the text after the last "/"; "/img/a/x.png" becomes "1_x.png" or "0_x.png".
		int index = url.lastIndexOf("/") + 1;
		String nameEn = url.substring(index,url.length());
		if(isFullSize){
			nameEn = "1_"+nameEn;
		}else{
			nameEn = "0_"+nameEn;
		}
		return nameEn;
	}

	public static String downLoad(String cachePath, String url) throws Exception {
		Bitmap bitmap = loadFullSize(cachePath, url);
		if(bitmap==null){
			// Falls back to the size-limited load with 512x512 bounds when no full-size copy
			// decodes.
			bitmap = loadBySize(cachePath, url, 512, 512);
		}
		if(bitmap==null){
			return "保存失败,empty";
		}else{
			String dir = getSDPath() + "/download_pic";
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				fileDir.mkdirs(); // create directory
			}
			int index = url.lastIndexOf("/") + 1;
			// Hyphens are removed from the exported name; "/img/ab-cd.png" is written as
			// "abcd.png".
			String nameEn = url.substring(index,url.length()).replace("-", "");
			File file = new File(dir, nameEn);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);// 图片导出时设置是否透明
			out.flush();
			out.close();
			// The return value is a user-facing status message, not a file path.
			return "图片已保存在" + dir + "目录下";
		}
	}
}
