/*
 * Reads a whole file at the given path into a byte array by copying it in 1024-byte chunks through
 * an in-memory buffer; any failure, such as a missing file, is printed and yields null instead of
 * an exception.
 */
package com.myapp.youxin.utils;

import com.alibaba.fastjson.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 字节构建类
 */
public class GifUtil {

	public static byte[] build(String path){
		InputStream is = null;
		try {
            is=new FileInputStream(new File(path));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer=new byte[1024];
            int len=0;
            while ((len=is.read(buffer))!=-1) {
            	baos.write(buffer, 0, len);	
			}
            baos.flush();
            baos.close();
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the exit paths where the close inside the try was not reached because reading
            // threw.
            IOUtils.close(is);
        }
		return null;
	}
}
