/*
 * Points the common file task at this app's image host, which HostUtil resolves to the same
 * address as requests.
 */
package com.myapp.youxin.action;

import android.content.Context;

import com.telvitor.cmn.action.BaseFileTask;
import com.telvitor.cmn.bean.FileURL;

public class FileTask extends BaseFileTask {

	public FileTask(Context c, FileURL fileUrl) {
		super(c, fileUrl);
	}

	@Override
	protected String getImageHost() {
		return HostUtil.getImageHost();
	}
}
