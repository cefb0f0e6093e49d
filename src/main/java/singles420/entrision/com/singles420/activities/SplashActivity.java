/*
 * An entry screen that pages through three preview cards in a ViewPager and offers sign-up and
 * log-in buttons. The PreviewPage enum holds each card's text, image and background colour, and
 * PreviewPagerAdapter inflates one card per enum position. onCreate forces light mode and, when
 * UserPrefs holds a non-empty auth token, starts SinglesActivity at once. restartApp clears the
 * stored preferences and relaunches this screen.
 */
package singles420.entrision.com.singles420.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.ActivityTransitions;

import app.prefs.UserPrefs;

import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesActivity;

public class SplashActivity extends BaseActivity {
    /**
     * Constant order is page order. Adding a constant adds a page, because getCount returns
     * values().length.
     */
    enum PreviewPage {
        FIRST(
                "Discover",
                "Discover nearby\ncannabis enthusiasts",
                R.drawable.screenshot1,
                R.color.color_primary
        ),
        SECOND(
                "Match",
                "Swipe right to match\nwith other local singles",
                R.drawable.screenshot2,
                R.color.color_secondary
        ),
        THIRD(
                "Message",
                "Only those you match\nwith can message you",
                R.drawable.screenshot3,
                R.color.color_primary
        );

        private String title;
        private String description;
        private int imageRes;
        private int backgroundColorRes;

        PreviewPage(String title, String description, int imageRes, int backgroundColorRes) {
            this.title = title;
            this.description = description;
            this.imageRes = imageRes;
            this.backgroundColorRes = backgroundColorRes;
        }

        int getBackgroundColorRes() { return backgroundColorRes; }
        String getDescription() { return description; }
        int getImageRes() { return imageRes; }
        String getTitle() { return title; }
    }

    class PreviewPagerAdapter extends PagerAdapter {
        private Context context;

        PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PreviewPage.values().length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The pager passes positions from 0 to getCount() - 1, so the index into values()
            // stays in range. For example, position 1 gives SECOND.
            PreviewPage page = PreviewPage.values()[position];
            // attachToRoot is false so the layout gets the pager's layout params without being
            // attached. It is then added by hand, as instantiateItem requires.
            ViewGroup layout = (ViewGroup)LayoutInflater
                    .from(context)
                    .inflate(R.layout.preview_page, collection, false);
            collection.addView(layout);

            LinearLayout bgLayout = layout.findViewById(R.id.backlayout);
            bgLayout.setBackgroundResource(page.getBackgroundColorRes());

            TextView title = layout.findViewById(R.id.title);
            title.setText(page.getTitle());

            TextView description = layout.findViewById(R.id.description);
            description.setText(page.getDescription());

            ImageView image = layout.findViewById(R.id.image);
            image.setImageResource(page.getImageRes());

            // The page's view is also its key object, which is why isViewFromObject compares by
            // identity and destroyItem can cast the object back to a View.
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public static void restartApp(Activity activity) {
        new UserPrefs().clearPreferences(activity);
        Intent intent = new Intent(activity, SplashActivity.class);
        // CLEAR_TOP finishes activities above an existing SplashActivity in the task. Preferences
        // are cleared before the relaunch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void launchWithSlide(Class cls) {
        Intent intent = new Intent(SplashActivity.this, cls);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    public void getStartedButtonClicked(View v) {
        launchWithSlide(GetStartedActivity.class);
    }

    public void loginButtonClicked(View v) {
        launchWithSlide(NewLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final ViewPager viewPager = findViewById(R.id.viewpager);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Sets light mode on every splash launch without reading the theme stored in UserPrefs.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // A stored auth token means the user is already signed in
        if (!"".equals(new UserPrefs().getAuthToken(this))) {
            // The splash is not finished, so it stays under SinglesActivity in the back stack.
            Intent intent = new Intent(SplashActivity.this, SinglesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
