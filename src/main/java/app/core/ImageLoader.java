/*
 * Loads remote images into ImageViews with Glide through one shared instance. The three public
 * entry points choose a request manager and pass it to loadWithCallback, which builds the request:
 * cached source data, a no_photo placeholder, an error image, and a listener that hides a separate
 * placeholder view and notifies an optional callback.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import singles420.entrision.com.singles420.R;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ImageLoader instance;

    private ImageLoader() {}

    public static ImageLoader getInstance() {
        if ( instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }



    /**
     * Runs once per request, after the load either succeeds or fails.
     */
    public interface LoadCallback {
        void onFinished();
    }



    /**
     * Source data is cached. no_photo is shown while loading, and on error unless a fallback is
     * given. On either outcome the placeholder view is hidden and the callback runs; both may be
     * null.
     */
    private void loadWithCallback(RequestManager queuedReq, Context context, String url, ImageView imView, final View placeholder, LoadCallback callback, int fallbackResId) {
        // Makes sure the shared AppSingleton exists before the request is queued.
        AppSingleton.getInstance(context);

        queuedReq.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.no_photo)
                .error(fallbackResId != 0 ? fallbackResId : R.drawable.no_photo)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (placeholder != null) {
                            placeholder.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onFinished();
                        }
                        // Returning false lets Glide go on to put the error image into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (placeholder != null) {
                            placeholder.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onFinished();
                        }
                        // Returning false lets Glide set the loaded drawable on the view itself.
                        return false;
                    }
                })
                .into(imView);
    }

    /**
     * Requests are tied to the given context; no callback is used.
     */
    public void loadImage(Context context, String url, ImageView imView, final View placeholder, int fallbackResId) {
        RequestManager manager = Glide.with(context);
        loadWithCallback(manager, context, url, imView, placeholder, null, fallbackResId);
    }

    /**
     * Passes 0 as the fallback, so failures show no_photo.
     */
    public void loadImageWithCallback(Context context, String url, ImageView imView, final View placeholder, LoadCallback callback) {
        RequestManager manager = Glide.with(context);
        loadWithCallback(manager, context, url, imView, placeholder, callback, 0);
    }

    public void loadImageInFragment(Fragment fragment, String url, ImageView imView, final View placeholder) {
        // Requests go through the loader of the fragment's activity; the fragment's context is passed on.
        RequestManager manager = Glide.with(fragment.getActivity());
        // No callback, and failures show no_photo.
        loadWithCallback(manager, fragment.getContext(), url, imView, placeholder, null, 0);
    }
}
