package com.telvitor.cmn.img;

import android.app.Activity;
import android.widget.ImageView;

import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ScreenUtil;

/**
 * All builder methods change one shared option, so their settings stay in effect for every later
 * load on the same loader. Subclasses supply the url prefix and the cache directory.
 */
public abstract class BaseImgLoader {
	private Activity context;
	protected ImageOption option;
	private ImgDisplayedListener listener;
	
	protected BaseImgLoader(Activity context){
		this.context = context;
		this.option = new ImageOption();
	}
	
	/**
	 * Load the target address of the picture
	 * @param iv
	 * @param url If it is a network image, a complete path, if is the local picture, the picture path to use the relative path of the bag
	 */
	public void load(ImageView iv,Object url){
		// The prefix is joined by string concatenation, so a null url becomes the text "null"
		// after the prefix.
		option.setImageView(iv);
		option.setUrl(NzhUtil.toString(getPath()+url));
		option.setCachePath(getCachePath());
		// The displayer is built first because the processor is handed it to show the result.
		ImageDisplayer dis = new ImageDisplayer(context,option);
		dis.setListener(listener);
		new CacheProcessor(option, dis).process();
	}
	
	/* =======================================Build method================================= */
	
	/**
	 * Configure the image to keep its ratio
	 * @return
	 */
	public BaseImgLoader ratio(){
		option.setRatio(true);
		return this;
	}
	/**
	 * Configure the circular image
	 * @return
	 */
	public BaseImgLoader circle(){
		option.setCircle(true);
		return this;
	}
	
	/**
	 * Sets the allowable zoom range of a high and wide, but also according to the ratio of zoom, Set to 0 indicates that the size of the constraint
	 * @param w
	 * @param h
	 * @return
	 */
	public BaseImgLoader limit(int w,int h){
		// Per the method doc, 0 for either side means that side is unconstrained.
		option.setLimitH(h);
		option.setLimitW(w);
		return this;
	}
	
	/**
	 * Forced zoom image
	 * @param w
	 * @param h
	 * @return
	 */
	public BaseImgLoader size(int w,int h){
		option.setWidth(w);
		option.setHeight(h);
		return this;
	}
	
	/**
	 * The full screen
	 * @return
	 */
	public BaseImgLoader fullScreen(){
		// Only fullScreen sets the full-size flag; fullWidthScreen sets the dimensions alone.
		option.setFullSize(true);
		option.setHeight(ScreenUtil.getHip(context));
		option.setWidth(ScreenUtil.getWip(context));
		return this;
	}
	
	/**
	 * Full width, depending on the width of the terminal, specify high
	 * @return
	 */
	public BaseImgLoader fullWidthScreen(int h){
		option.setHeight(h);
		option.setWidth(ScreenUtil.getWip(context));
		return this;
	}
	
	/**特殊的，针对SD卡的路径，代表此处无图片的含义<p>
	 * Special, against the SD card path, representing the meaning of the picture there is no
	 * @param imgNoResource  An identifier that represents the picture there is no sure ~~
	 * @return
	 */
	public BaseImgLoader noSdImg(int imgNoResource){
		option.setImgNoSd(imgNoResource);
		return this;
	}
	
	public BaseImgLoader nullImg(int imgNullResource){
		option.setImgNull(imgNullResource);
		return this;
	}
	
	public BaseImgLoader errImg(int imgErr){
		option.setImgErr(imgErr);
		return this;
	}
	
	public BaseImgLoader setListener(ImgDisplayedListener listener) {
		this.listener = listener;
		return this;
	}
	
	protected abstract String getPath();
	protected abstract String getCachePath();
}
