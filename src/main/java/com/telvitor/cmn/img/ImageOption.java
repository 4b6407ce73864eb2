/*
 * A plain settings holder passed through CacheProcessor, RemoteResource, the caches and
 * ImageDisplayer. Fields keep Java's defaults of 0, false and null unless set. limitW and limitH
 * steer decoding, width and height steer display scaling, and fullSize skips the limits.
 */
package com.telvitor.cmn.img;

import android.widget.ImageView;

/**
 * What to load and how to show it. Sizes of 0 mean "not set"; image resources of 0 mean none.
 */
public class ImageOption {
	/**
	 * The target view. Its identity is part of the request hash, and when it is null nothing is
	 * displayed.
	 */
	private ImageView imageView;
	/**
	 * Null, empty or ending in "null" shows imgNull and skips loading.
	 */
	private String url;
	/**
	 * Directory passed to FileCache for reading and saving.
	 */
	private String cachePath;
	/**
	 * Ignored when width or height is 0, since then the aspect is always kept.
	 */
	private boolean ratio;// keep the aspect ratio when sizing
	/**
	 * Crops the resized image to a circle; it is also part of the memory cache key.
	 */
	private boolean circle;
	private int limitW;// decode bound (0: that side unconstrained)
	private int limitH;
	private int width;// shown size
	private int height;
	/**
	 * Decodes without sampling from both file and host, ignoring limitW and limitH.
	 */
	private boolean fullSize;
	/**
	 * Shown when FileCache reports no SD path; 0 leaves the normal checks in force.
	 */
	private int imgNoSd;
	private int imgNull;
	/**
	 * Shown when the bitmap is null or recycled.
	 */
	private int imgErr;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public boolean isRatio() {
		return ratio;
	}

	public void setRatio(boolean ratio) {
		this.ratio = ratio;
	}

	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
	}

	public int getLimitW() {
		return limitW;
	}

	public void setLimitW(int limitW) {
		this.limitW = limitW;
	}

	public int getLimitH() {
		return limitH;
	}

	public void setLimitH(int limitH) {
		this.limitH = limitH;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isFullSize() {
		return fullSize;
	}

	public void setFullSize(boolean fullSize) {
		this.fullSize = fullSize;
	}

	public int getImgNoSd() {
		return imgNoSd;
	}

	public void setImgNoSd(int imgNoSd) {
		this.imgNoSd = imgNoSd;
	}

	public int getImgNull() {
		return imgNull;
	}

	public void setImgNull(int imgNull) {
		this.imgNull = imgNull;
	}

	public int getImgErr() {
		return imgErr;
	}

	public void setImgErr(int imgErr) {
		this.imgErr = imgErr;
	}
}
