/*
 * Static helpers that point a Fresco DraweeView at a new image request. The request comes from a
 * resource id, a URI or a URL string, optionally resized and optionally blurred. Each loader
 * builds an ImageRequest, wraps it in a controller that reuses the view's old controller, and
 * installs it on the view. The URL overloads parse the string and delegate to loadUriImage. A null
 * view is ignored everywhere.
 */
package com.evlalin.steden.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evlalin.steden.CityApp;

public class DraweeUtils {
	
	public static void clearImage(DraweeView draweeView) {
		if (draweeView != null) {
			// Replacing the request with one whose source is Uri.EMPTY drops the image currently
			// bound to the view.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.EMPTY)
					.build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(draweeView.getController())
					.setImageRequest(imageRequest)
					.build();
			draweeView.setController(controller);
		}
	}
	
	public static void loadResourceImage(DraweeView draweeView, int resId, int width, int height) {
		// A null listener means the caller gets no load callbacks.
		loadResourceImage(draweeView, resId, width, height, null);
	}
	
	public static void loadResourceImage(DraweeView draweeView, int resId, int width, int height, ControllerListener<ImageInfo> listener) {
		if (draweeView != null) {
			ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithResourceId(resId);
			// -1 in either dimension turns off resizing, so both sizes must be given; for example
			// (200, -1) decodes at full size.
			if (width != -1 && height != -1) {
				// ResizeOptions lets the pipeline decode a smaller bitmap close to the requested
				// size rather than the full image.
				requestBuilder.setResizeOptions(new ResizeOptions(width, height));
			}
			ImageRequest imageRequest = requestBuilder.build();
			
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(draweeView.getController())
					.setImageRequest(imageRequest)
					.setControllerListener(listener)
					.build();
			draweeView.setController(controller);
		}
	}
	
	public static void loadUriImage(DraweeView draweeView, Uri uri, int width, int height, ControllerListener listener) {
		if (draweeView != null) {
			ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
			if (width != -1 && height != -1) {
				requestBuilder.setResizeOptions(new ResizeOptions(width, height));
			}
			ImageRequest imageRequest = requestBuilder.build();
			
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(draweeView.getController())
					.setImageRequest(imageRequest)
					.setControllerListener(listener)
					.build();
			draweeView.setController(controller);
		}
	}
	
	public static void loadUrlImage(DraweeView draweeView, String url, int width, int height) {
		// A null URL is dropped here, before Uri.parse; a null view is checked later in
		// loadUriImage.
		if (url != null) {
			loadUriImage(draweeView, Uri.parse(url), width, height, null);
		}
	}
	
	public static void loadUrlImage(DraweeView draweeView, String url, int width, int height, ControllerListener listener) {
		if (url != null) {
			loadUriImage(draweeView, Uri.parse(url), width, height, listener);
		}
	}
	
	public static void loadBlurredImage(DraweeView draweeView, Uri uri, int width, int height, ControllerListener listener) {
		if (draweeView != null) {
			ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
			if (width != -1 && height != -1) {
				requestBuilder.setResizeOptions(new ResizeOptions(width, height));
			}
			// The blur radius is 5 dp converted to pixels, so blur strength follows screen
			// density; the processor gets the application context from CityApp.
			requestBuilder.setPostprocessor(new BlurPostProcessor(CityApp.dpToPx(5.0f), CityApp.getAppContext()));
			ImageRequest imageRequest = requestBuilder.build();
			
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setOldController(draweeView.getController())
					.setImageRequest(imageRequest)
					.setControllerListener(listener)
					.build();
			draweeView.setController(controller);
		}
	}
	
}
