/*
 * Scans external storage once in onCreate with the recursive find(), collecting picture files into
 * files. It then shows them as square thumbnails in a grid. Tapping a cell returns that file's
 * path to the caller and finishes. The list is filled before the adapter is set and does not
 * change afterwards.
 */
package com.telvitor.cmn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.utils.ScreenUtil;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture file from external storage (a few folder levels deep, hidden folders
 * skipped). The tapped file's absolute path comes back as extra "path" with result code 6666.
 */
public class PhotoActivity extends SuperActivity {
	/**
	 * Sent as the result code instead of RESULT_OK, so callers must compare against this value.
	 */
	public static final int RESULT_PHOTO = 6666;
	/**
	 * The storage root is depth 0, and folders are entered only while depth < 3. Files are
	 * therefore collected from the root and from three levels of folders below it.
	 */
	private static final int DEPTH = 3;
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.setTheme(this, R.layout.activity_photo, "选择图片");
		find(Environment.getExternalStorageDirectory(), 0);
		if (files.isEmpty())
			ToastUtil.show(this, "没有找到图片");
		// Each cell is a square one third of the screen width; for example 1080 px gives 360 px
		// cells.
		final int size = ScreenUtil.getWip(this) / 3;
		GridView grid = (GridView) findViewById(R.id.photo_gridView);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				// A recycled view already carries its scale type and size, so only new views are
				// set up.
				if (iv == null) {
					iv = new ImageView(PhotoActivity.this);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				// The thumbnail is decoded from the file on every getView call, including for
				// recycled views.
				iv.setImageBitmap(ByteFactory.getBreviaryBitmap(files.get(position).getAbsolutePath()));
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("path", files.get(position).getAbsolutePath());
				setResult(RESULT_PHOTO, data);
				finish();
			}
		});
	}

	private void find(File dir, int depth) {
		// listFiles gives null for unreadable folders, so they are skipped like empty ones.
		File[] list = dir == null ? null : dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			// Lower-cased so the extension test ignores case, for example "IMG.JPG" matches.
			String name = f.getName().toLowerCase();
			// Hidden files and hidden folders are both skipped, so their contents are never
			// scanned.
			if (name.startsWith("."))
				continue;
			if (f.isDirectory()) {
				if (depth < DEPTH)
					find(f, depth + 1);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif")) {
				files.add(f);
			}
		}
	}
}
