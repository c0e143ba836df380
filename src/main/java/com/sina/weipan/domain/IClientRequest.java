/*
 * Contract for a request that resolves an image's address, either over HTTP or from a local Uri.
 * It hands the address to a callback together with the views and progress arc it should render
 * into.
 */
package com.sina.weipan.domain;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.sina.weipan.util.image.ImageResizer;
import com.sina.weipan.view.SeekArc;

import pl.droidsonroids.gif.GifImageView;

public interface IClientRequest {  
	public Uri getUri();
	public boolean isExists();   
	/**
	 * Results come back through requestCallBack, not a return value, so implementations may
	 * deliver them later.
	 */
	public void forkHttpRequest(final Context context,final IImageClientRequestCallBack requestCallBack, final ImageView imageView, final GifImageView gifImageView, SeekArc seekArc, ImageResizer imageWorker, boolean useGif);
	public void forkLocalRequest(final Context context,final IImageClientRequestCallBack requestCallBack, final ImageView imageView, final GifImageView gifImageView, SeekArc seekArc, ImageResizer imageWorker, boolean useGif);
	
}
