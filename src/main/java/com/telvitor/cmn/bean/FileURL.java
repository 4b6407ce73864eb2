package com.telvitor.cmn.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * (files for the upload module)encapsulation entity class<br>
 * 
 */
public class FileURL{
	public static final String AVATOR = "avator";
	public static final String MSG = "msg";
	public static final String THEME = "theme";
	/**
	 * Captured once per instance as yyyy-MM-dd; the constructor then turns it into yyyy/MM/dd, so
	 * the url gets one path segment per date part.
	 */
	private String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());//The current date
	private String filePath;//Need to upload the file absolute path
	private String fileName;//The generated random file name
	private String url;//Generated client can access the address
	private String ext;//File extension, in order to adapt to multi - platform system, extension and file name separate
	
	private String module;
	public FileURL(String module,String filePath){
		this.filePath = filePath;
		this.module = module;
		this.ext = getExt(filePath);
		this.fileName = UUID.randomUUID().toString();
		// Dashes are stripped, leaving a 32-character hex name, which then takes the extension.
		this.fileName = fileName.replace("-", "");
		this.fileName = fileName+"."+ext;
		date = date.replace("-", "/");
		url = "/image/youxin/"+module+"/"+date+"/"+fileName;
	}
	
	public String getExt(){
		return ext;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	public String getUrl(){
		return url;
	}

	/** accessor */
	public String getDate() {
		return date;
	}

	/** accessor */
	public String getModule() {
		return module;
	}

	private static String getExt(String filePath){
		// With no dot, lastIndexOf gives -1 and the whole path comes back as the extension;
		// "/x/a.png" gives "png".
		int index = filePath.lastIndexOf(".");
		return filePath.substring(index+1);
	}

}
