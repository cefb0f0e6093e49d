/*
 * Settings hub: a list with a profile header, navigation rows and a legal section, plus a
 * premium-purchase overlay drawn over a dimmed background. onCreate fills the list in a fixed
 * order, hands it to SettingsAdapter, and routes row taps to open helpers that start other
 * screens, most with a zoom transition. loadProfileHeader fetches the user's profile, passes the
 * first photo and a "name, age" line into the adapter, then re-binds the header row. The
 * subscription row either shows the purchase fragment through toggleOverlay or leaves the app for
 * the store. While that fragment is shown overlayFragment is non-null, and back presses, activity
 * results and the fragment's cancel and fail callbacks all go through it.
 */
package singles420.entrision.com.singles420.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import premium.BuyPremiumFragment;

import com.squareup.picasso.Picasso;

import app.core.ActivityTransitions;
import app.core.DialogUtils;
import app.core.ItemRegistry;

import app.prefs.UserPrefs;

import model.Photo;
import model.ProfileData;

import checks.Asserts;

import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

import java.util.ArrayList;

import singles420.entrision.com.singles420.DiscoverySettingsActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesActivity;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.ViewProfileActivity;

public class NewSettingsActivity
    extends BaseActivity
    implements BuyPremiumFragment.PremiumListener
{
    /**
     * Holds the header photo and subtitle between the profile fetch and each rebind of the header
     * row.
     */
    private SettingsAdapter settingsAdapter;
    private ListView settingsList;
    /**
     * Non-null from the moment the purchase overlay is added until its hide animation ends; back
     * and result handling check this field to tell whether the overlay is up.
     */
    private BuyPremiumFragment overlayFragment;

    private void goBack()
    {
        onBackPressed();
    }

    private void openBookmarks()
    {
        Intent intent = new Intent(this, BookmarksActivity.class);
        // REORDER_TO_FRONT brings an existing bookmarks screen forward instead of stacking another
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    private void openDiscoverySettings()
    {
        Intent intent = new Intent(this, DiscoverySettingsActivity.class);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    private void openEditProfile()
    {
        Intent intent = new Intent(this, EditProfileActivity.class);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    /**
     * Asserts stops at once if the layout has no dark_overlay, since both the show and hide paths
     * of toggleOverlay animate this view.
     */
    private View getDarkOverlay()
    {
        View overlay = findViewById(R.id.dark_overlay);
        Asserts.checkNotNull("Couldn't find a view in this layout with Id dark_overlay", overlay);
        return overlay;
    }

    /**
     * The request is keyed by the stored user id, and the result arrives through DetailsCallback,
     * so the header stays at its layout defaults until the fetch answers.
     */
    private void loadProfileHeader()
    {
        // On any fetch error, the user is logged out, and SplashActivity.restartApp runs only after the
        // logout completes.
        int userId = new UserPrefs().getUserId(this);
        SinglesService.getInstance().fetchDetails(
            userId,
            new SinglesService.DetailsCallback() {
                @Override
                public void onError(
                    SinglesService.ErrorType errorType,
                    int statusCode,
                    String errorMsg,
                    Throwable error) {

                    SinglesService.getInstance().logout(
                        NewSettingsActivity.this,
                        new SinglesService.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                SplashActivity.restartApp(NewSettingsActivity.this);
                            }
                        });
                }

                @Override
                public void onDetails(ProfileData profileData) {
                    // With no photos, the header keeps its layout defaults. Otherwise the first
                    // photo supplies the avatar.
                    if (profileData.images.size() > 0) {
                        Photo photo = profileData.images.get(0);
                        settingsAdapter.setPhoto(photo);
                        // For example, a name of Alex and a getAge() of 30 give the subtitle
                        // "Alex, 30".
                        settingsAdapter.setSubtitle(profileData.name + ", " + profileData.getAge());

                        // Re-bind the header row so it shows the loaded data
                        int firstVisiblePosition = settingsList.getFirstVisiblePosition();
                        // Child indices count from the first visible row, so 0 -
                        // firstVisiblePosition gives 0 while the header is on screen. After
                        // scrolling with first visible position 2 the index is -2, getChildAt
                        // returns null and getView inflates a fresh, detached view; the stored
                        // photo and subtitle still reach the header the next time the list binds
                        // row 0.
                        View view = settingsList.getChildAt(0 - firstVisiblePosition);
                        // getView writes the photo and subtitle into the view it is given, so its
                        // return value is not needed.
                        settingsList.getAdapter().getView(0, view, settingsList);
                    }
                }
            });
    }

    private void openOnline()
    {
        Intent intent = new Intent(this, OnlineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    private void openPotentialMatch()
    {
        Intent intent = new Intent(this, PotentialMatchActivity.class);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    private void openPrivacyPolicy()
    {
        // ACTION_VIEW hands the policy page to whatever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(
                    "https://dating-app.example/privacy.html"));
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    private void toggleOverlay(boolean show)
    {
        // The dim layer's height is the distance used by both the show and the hide movement.
        final View darkOverlay = getDarkOverlay();
        // The transaction is begun at the top so the hide path's animation callback can commit the
        // removal with this same object.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final float height = darkOverlay.getHeight();

        Spring spring = SpringSystem.create().createSpring();
        // Tension 40 and friction 3, in Origami units, drive both the scale and the vertical
        // position set in onSpringUpdate.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40., 3.));

        if (show) {
            overlayFragment = new BuyPremiumFragment();
            // The fragment reports back through onPremiumCancelled and onPremiumFailed, and both
            // hide the overlay again.
            overlayFragment.setListener(this);

            Asserts.checkNotNull(
                "Couldn't find a view in this layout with Id root_layout",
                findViewById(R.id.root_layout));

            transaction.add(R.id.root_layout, overlayFragment);
            transaction.commit();

            spring.addListener(new SpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // Scale the fragment in and slide it up from below
                    float value = (float)spring.getCurrentValue();
                    // Worked numbers: with the end value 1 and height 1000, a value of 0.5 gives Y
                    // = -500, and a value of 1 gives Y = 0, the resting place.
                    float position =  0.0f - (((float)spring.getEndValue() - value) * height);

                    View view = overlayFragment != null ? overlayFragment.getView() : null;
                    // commit() runs asynchronously, so early spring updates can arrive before the
                    // fragment has a view, and late ones after a hide has removed it; those frames
                    // are skipped.
                    if (view != null) {
                        view.setScaleX(value);
                        view.setScaleY(value);
                        view.setY(position);
                    }
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Setting any click listener, even an empty one, makes the dim layer
                    // clickable, so once the spring settles, taps on it are consumed instead of
                    // reaching the list below.
                    darkOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }

                @Override
                public void onSpringActivate(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            });

            // With the start at 0.5 and the end at 1, the first frames show the fragment at half
            // scale, offset by half the overlay height.
            spring.setCurrentValue(0.5, false);
            spring.setEndValue(1);

            AlphaAnimation overlayAnimation = new AlphaAnimation(0.0f, 0.8f);
            overlayAnimation.setDuration(300);
            overlayAnimation.setFillAfter(true);
            // setAlpha fixes the view's own opacity at 0.8, the level the 300 ms fade ends on, and
            // fill-after holds that last frame.
            darkOverlay.setAlpha(0.8f);
            darkOverlay.startAnimation(overlayAnimation);
        }

        else {
            // Hiding mirrors showing: the dim layer fades from 0.8 to 0 while the fragment shrinks
            // toward half size and moves down by the overlay height.
            AlphaAnimation overlayAnimation = new AlphaAnimation(0.8f, 0.0f);
            overlayAnimation.setDuration(300);
            overlayAnimation.setFillAfter(true);
            darkOverlay.startAnimation(overlayAnimation);

            // This needs a shown overlay: overlayFragment must be non-null and its view already
            // created.
            View view = overlayFragment.getView();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            view.startAnimation(scaleAnimation);

            // Absolute offsets from 0 to height in pixels, so the view ends one overlay height
            // below where it started.
            TranslateAnimation translateAnimation =
                new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, height);
            translateAnimation.setDuration(250);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the movement to finish so the fragment stays visible while
                    // it leaves, and it commits the transaction begun at the top of this call.
                    transaction.remove(overlayFragment);
                    transaction.commit();

                    // Removing the listener and the clickable flag lets taps pass through to the
                    // list again.
                    darkOverlay.setOnClickListener(null);
                    darkOverlay.setClickable(false);

                    // Clearing the field tells onBackPressed and onActivityResult that the overlay
                    // is gone.
                    overlayFragment = null;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            view.startAnimation(translateAnimation);
        }
    }

    private void openSubscription()
    {
        final UserPrefs userPrefs = new UserPrefs();
        // The order matters: a subscription issue takes precedence over an active subscription and
        // sends the user to the store's subscription management page. Only a user with neither
        // flag sees the purchase overlay.
        if (userPrefs.isSubscriptionIssue(this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                "https://play.google.com/store/account/subscriptions"));
            startActivity(intent);
        }

        else if (userPrefs.isSubscriptionActive(this)) {
            DialogUtils.showError(this, "Subscription", "You've already subscribed!");
        }

        else {
            toggleOverlay(true);
        }
    }

    private void openTheme()
    {
        Intent intent = new Intent(this, ThemeOptionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    private void openMyProfile()
    {
        UserPrefs userPrefs = new UserPrefs();
        int userId = userPrefs.getUserId(this);

        Intent intent = new Intent(this, ViewProfileActivity.class);
        intent.putExtra("singles420.entrision.com.singles420.UserId", userId);
        // The profile shown is the user's own, so the extra asks for the chat button to be hidden.
        intent.putExtra("singles420.entrision.com.singles420.IsChatButtonHidden", true);
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.ZOOM_ENTER);
        startActivity(intent);
    }

    @Override
    public void onPremiumCancelled() {
        // Both fragment callbacks close the overlay with the same hide animation used for back
        // presses.
        toggleOverlay(false);
    }

    @Override
    public void onPremiumFailed() {
        toggleOverlay(false);
    }

    //{{{ Activity life cycle
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // While the overlay is up, the fragment gets the first chance at the result; super runs
        // when there is no overlay or when handleActivityResult returns false.
        if (overlayFragment == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        else if (!overlayFragment.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the purchase overlay first and keeps this screen open; only a second press
        // leaves.
        if (overlayFragment != null) {
            toggleOverlay(false);
        }

        else {
            super.onBackPressed();
            // Leaving uses a slide-left transition, unlike the slide-right exit of the sign-up
            // screens.
            ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_LEFT);
        }
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_new_settings);

        settingsList = findViewById(R.id.settings_list);

        // The order here is the on-screen order, and HEADER must stay at position 0 because
        // loadProfileHeader rebinds position 0.
        ArrayList<SettingsItem> settingsItems = new ArrayList<SettingsItem>();

        settingsItems.add(SettingsItem.HEADER);
        settingsItems.add(SettingsItem.EDIT_PROFILE);
        settingsItems.add(SettingsItem.DISCOVERY_SETTINGS);
        settingsItems.add(SettingsItem.POTENTIAL_MATCH);
        settingsItems.add(SettingsItem.ONLINE);
        settingsItems.add(SettingsItem.BOOKMARKS);
        settingsItems.add(SettingsItem.SUBSCRIPTION);
        settingsItems.add(SettingsItem.SECTION);
        settingsItems.add(SettingsItem.PRIVACY);

        settingsAdapter = new SettingsAdapter(this, settingsItems);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {

                // HEADER and SECTION fall to the default branch, so tapping those rows does
                // nothing here; the header's avatar and back button have their own listeners.
                SettingsItem item = settingsAdapter.getItem(position);
                switch (item) {
                    case EDIT_PROFILE: {
                        openEditProfile();
                        break;
                    }
                    case DISCOVERY_SETTINGS: {
                        openDiscoverySettings();
                        break;
                    }
                    case POTENTIAL_MATCH: {
                        openPotentialMatch();
                        break;
                    }
                    case ONLINE: {
                        openOnline();
                        break;
                    }
                    case BOOKMARKS: {
                        openBookmarks();
                        break;
                    }
                    case PRIVACY: {
                        openPrivacyPolicy();
                        break;
                    }
                    case THEME: {
                        openTheme();
                        break;
                    }
                    case SUBSCRIPTION: {
                        openSubscription();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        // Started after the adapter is attached, because the callback writes into settingsAdapter
        // and reads settingsList.
        loadProfileHeader();

        ActivityTransitions.applyIntentTransition(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // When an existing instance is brought forward, onCreate does not run again, so the new
        // intent's transition is applied here instead.
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restart this screen when another part of the app asked for it
        ItemRegistry registry = ItemRegistry.INSTANCE;
        // The marker is removed before the restart so the new instance does not restart itself
        // again in its own onResume. finish followed by startActivity with the same intent
        // recreates the screen.
        if (registry.items.contains("NewSettingsActivity")) {
            registry.items.remove("NewSettingsActivity");
            finish();
            startActivity(getIntent());
        }
    }

    //}}}

    public void singlesButtonPressed(View button)
    {
        Intent intent = new Intent(this, SinglesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The slide-left transition is stored on the intent for the next screen to apply.
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    /**
     * The order of these constants is not the list order; positions come only from the list built
     * in onCreate.
     */
    private enum SettingsItem
    {
        HEADER,
        EDIT_PROFILE,
        DISCOVERY_SETTINGS,
        POTENTIAL_MATCH,
        BOOKMARKS,
        THEME,
        SUBSCRIPTION,
        SECTION,
        PRIVACY,
        DEBUG,
        ONLINE
    }

    //{{{ SettingsAdapter

    private class SettingsAdapter extends ArrayAdapter<SettingsItem>
    {
        private Context context;
        private ArrayList<SettingsItem> items;
        private Photo photo;
        /**
         * Starts empty so the header keeps its layout text until a subtitle arrives, because
         * getView writes only a non-empty value.
         */
        private String subtitle = "";

        /**
         * A layout resource of 0 is passed because getView inflates its own layouts.
         */
        public SettingsAdapter(Context context, ArrayList<SettingsItem> items) {
            super(context, 0, items);

            this.context = context;
            this.items = items;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        //{{{ Adapter methods
        @Override
        public int getItemViewType(int position) {
            // The values 0, 1 and 2 must stay below the count of 3 from getViewTypeCount. The list
            // then recycles a view only into a row of the same type, so a header view never lands
            // in a plain row.
            SettingsItem item = items.get(position);
            switch (item) {
                case HEADER:
                    return 0;

                case SECTION:
                    return 1;

                default:
                    return 2;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsItem item = items.get(position);
            // The layout choice and the header click wiring happen only when a view is inflated; a
            // recycled header view already carries its listeners.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                int layout = R.layout.new_settings_row;
                if (item == SettingsItem.HEADER) {
                    layout = R.layout.new_settings_header;
                }
                else if (item == SettingsItem.SECTION) {
                    layout = R.layout.new_settings_section;
                }

                convertView = inflater.inflate(layout, parent, false);

                if (item == SettingsItem.HEADER) {
                    convertView.findViewById(R.id.civ_avatar).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openMyProfile();
                            }
                        });
                    convertView.findViewById(R.id.btn_back).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goBack();
                            }
                        });
                }
            }

            // Default values for any item without a case below; DEBUG keeps the upload icon and
            // sets its own title and subtitle.
            int resId = R.drawable.upload;
            String title = "Test Row";
            String subtitle = "Test Row";

            if (item == SettingsItem.HEADER) {
                if (photo != null) {
                    ImageView avatar = convertView.findViewById(R.id.civ_avatar);
                    // Picasso loads the image in the background and sets it on the avatar when it
                    // arrives.
                    Picasso.with(context).load(photo.url).into(avatar);
                }
                if (this.subtitle.length() > 0) {
                    TextView textView = convertView.findViewById(R.id.tv_name);
                    textView.setText(this.subtitle);
                }
            }

            else if (item == SettingsItem.SECTION) {
                TextView textView = convertView.findViewById(R.id.tv_title);
                textView.setText("Legals");
            }

            else {
                TextView text = convertView.findViewById(R.id.row_text);
                TextView detail = convertView.findViewById(R.id.row_detail_text);

                // HEADER and SECTION are handled above, so only plain rows reach this switch.
                switch (item) {
                    case EDIT_PROFILE: {
                        resId = R.drawable.new_edit_profile;
                        title = "Edit Profile";
                        subtitle = "Edit your profile information";
                        break;
                    }

                    case DISCOVERY_SETTINGS: {
                        resId = R.drawable.new_search;
                        title = "Discovery Preferences";
                        subtitle = "Change who you want to see";
                        break;
                    }

                    case POTENTIAL_MATCH: {
                        resId = R.drawable.new_potential;
                        title = "Super Likes";
                        subtitle = "See who likes you";
                        break;
                    }

                    case ONLINE: {
                        resId = R.drawable.new_online;
                        title = "Who's Online";
                        subtitle = "See who's online";
                        break;
                    }

                    case BOOKMARKS: {
                        resId = R.drawable.new_saved;
                        title = "Saved for later";
                        subtitle = "People you've saved";
                        break;
                    }

                    case PRIVACY: {
                        resId = R.drawable.new_privacy;
                        title = "Privacy Policy";
                        subtitle = "View our Privacy Policy";
                        break;
                    }

                    case THEME: {
                        resId = R.drawable.new_theme;
                        title = "Theme";
                        subtitle = "Look and feel for 420 Singles";
                        break;
                    }

                    case SUBSCRIPTION: {
                        resId = R.drawable.new_subscriptions;
                        title = "420 Subscription";
                        subtitle = "Send messages instantly";
                        break;
                    }

                    case DEBUG: {
                        title = "Debug";
                        subtitle = "Test Row";
                        break;
                    }
                }

                text.setText(title);
                detail.setText(subtitle);

                ImageView rowIcon = convertView.findViewById(R.id.row_icon);
                // Every plain row resets its icon, text and detail, so a recycled row never shows
                // a previous item's values.
                rowIcon.setImageDrawable(getResources().getDrawable(resId));
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of distinct values getItemViewType returns.
            return 3;
        }
        //}}}
    }
    //}}}
}
