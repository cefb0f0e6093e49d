package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.drawable.LoadedDrawable;
import engine.CacheStrategy;
import loader.ImageLoaders;
import loader.ImageRequests;
import request.LoadListener;
import singles420.entrision.com.singles420.R;
import target.ImageTarget;

public class ImageLoader {


    /**
     * Lazily created on first access with no synchronization. The loader holds no per-request
     * state.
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
     * Invoked once per load, on success or failure.
     */
    public interface LoadCallback {
        void onFinished();
    }



    /**
     * Source data is cached. no_photo is shown while loading and on error. On either outcome the
     * placeholder view is hidden and the callback runs; both may be null.
     */
    private void loadWithCallback(ImageRequests queuedReq, Context context, String url, ImageView imView, final View placeholder, LoadCallback callback, int fallbackResId) {
        // Makes sure the AppSingleton instance exists before any load starts.
        AppSingleton.getInstance(context);

        queuedReq.load(url)
                .cacheStrategy(CacheStrategy.SOURCE)
                .placeholder(R.drawable.no_photo)
                .error(R.drawable.no_photo)
                .listener(new LoadListener<String, LoadedDrawable>() {
                    @Override
                    public boolean onFailure(Exception e, String model, ImageTarget<LoadedDrawable> target, boolean isFirstResource) {
                        if (placeholder != null) {
                            placeholder.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onFinished();
                        }
                        // Both handlers return false and leave the event to the loader.
                        return false;
                    }

                    @Override
                    public boolean onReady(LoadedDrawable resource, String model, ImageTarget<LoadedDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (placeholder != null) {
                            placeholder.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onFinished();
                        }
                        return false;
                    }
                })
                .into(imView);
    }

    public void loadImage(Context context, String url, ImageView imView, final View placeholder, int fallbackResId) {
        ImageRequests manager = ImageLoaders.forContext(context);
        loadWithCallback(manager, context, url, imView, placeholder, null, fallbackResId);
    }

    public void loadImageWithCallback(Context context, String url, ImageView imView, final View placeholder, LoadCallback callback) {
        ImageRequests manager = ImageLoaders.forContext(context);
        loadWithCallback(manager, context, url, imView, placeholder, callback, 0);
    }

    public void loadImageInFragment(Fragment fragment, String url, ImageView imView, final View placeholder) {
        // Requests are issued through the fragment-scoped loader, and its context is passed on.
        ImageRequests manager = ImageLoaders.forFragment(fragment);
        loadWithCallback(manager, fragment.getContext(), url, imView, placeholder, null, 0);
    }
}
