/*
 * Shows one photo URL as a fragment page: newInstance puts the URL in the arguments bundle, and
 * onCreateView inflates the layout and hands the URL, the image view and the progress wheel to
 * ImageLoader.
 */
package app.prefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.core.ImageLoader;
import singles420.entrision.com.singles420.R;

/** One profile photo, a page of the profile's photo pager. */
public class PhotoFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * Passing the URL through arguments instead of a field lets the system recreate the fragment
     * with the URL intact.
     */
    public static PhotoFragment newInstance(String url) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        ImageLoader.getInstance().loadImageInFragment(this, getArguments().getString(ARG_URL),
                (ImageView) view.findViewById(R.id.image), view.findViewById(R.id.progress_wheel));
        return view;
    }
}
