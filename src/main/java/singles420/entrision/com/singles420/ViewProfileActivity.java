/*
 * Shows one user's profile and hands the viewer's decision back to the screen that started it.
 * onCreate reads the user id and display flags from the intent and hides the own-profile or chat
 * controls as needed. When a primary image URL is given, it postpones the enter transition until
 * that image has loaded and been laid out. It then requests the user's JSON from the server; the
 * parsed response sets the shared user field, and the photo pager and detail views are built from
 * it on the UI thread. Button handlers and the block flow end the screen through finishWithAnswer,
 * which stores an integer answer code as the result before exiting with the zoom transition.
 */
package singles420.entrision.com.singles420;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.ActivityTransitions;
import app.core.ImageLoader;
import app.core.ItemRegistry;

import app.prefs.PhotoFragment;
import app.prefs.Suggestion;
import app.prefs.UserPrefs;

import model.Bookmark;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.Header;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.BaseActivity;
import singles420.entrision.com.singles420.views.ActionButton;
import singles420.entrision.com.singles420.views.CustomFontTextView;
import singles420.entrision.com.singles420.views.DraggableView;

public class ViewProfileActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate, or -1 when the extra is absent. It is compared with the
     * stored user id, used in the profile request path and matched against bookmarks.
     */
    int userId;
    DraggableView dragView;
    ViewPager viewPager;
    CircleIndicator circleIndicator;
    ImageView placeholderImage;
    ImageView transitionImage;
    /**
     * Null until the profile request succeeds. The block and report dialogs and the pager adapter
     * all read it, so they depend on that response having arrived.
     */
    Suggestion user;
    boolean isChatButtonHidden;
    ProfilePagerAdapter pagerAdapter;
    View userStatusView;

    /**
     * Asks the API to block the loaded user. Only on success does the screen close, with answer 2,
     * the same code the NO button sends. A failure just prints the stack trace and leaves the
     * screen open.
     */
    private void blockUser() {
        SinglesApi.getInstance().blockUser(user.getId(), new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int status, String response) {
                Log.d("ViewProfileActivity", "Blocked user successfully");
                // Exit
                finishWithAnswer(2);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Loads the bookmark state.
     */
    private void loadBookmarkState() {
        SinglesService.getInstance().fetchBookmarks(new SinglesService.BookmarksCallback() {
            @Override
            public void onBookmarks(Bookmark[] bookmarks) {
                // After the loop, i is the index of the first bookmark whose suggestion has this
                // screen's id, or bookmarks.length when none match. Example: three bookmarks with
                // no match leave i = 3, so the plain bookmark icon is shown and animation stays
                // on; a match at index 1 shows new_save and turns animation off.
                int i;
                for (i = 0; i < bookmarks.length; i++) {
                    if (bookmarks[i].getSuggestion().getId() == userId) {
                        break;
                    }
                }
                ActionButton bookmarkButton = findViewById(R.id.bookmark_button);
                bookmarkButton.setIconResource(i == bookmarks.length ? R.drawable.bookmark : R.drawable.new_save);
                bookmarkButton.setAnimationEnabled(i == bookmarks.length);
            }

            @Override
            public void onError(SinglesService.ErrorType type, int statusCode, String content, Throwable error) {
                // Ignore
            }
        });
    }

    /**
     * Unlike blocking, the screen closes with answer 2 before the report request is sent, so the
     * request's outcome only reaches the log.
     */
    private void reportUser() {
        // Exit
        finishWithAnswer(2);

        SinglesApi.getInstance().reportUser(user.getId(), new SinglesApi.ResponseCallback() {
            @Override
            public void onSuccess(int status, String response) {
                Log.d("ViewProfileActivity", "Reported user successfully");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Starts the enter transition after the image has been laid out.
     */
    private void startTransitionAfterPreDraw() {
        // A one-shot pre-draw listener starts the postponed enter transition just before the
        // loaded image is first drawn, which is after it has been laid out.
        transitionImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public boolean onPreDraw() {
                // Remove OnPreDrawListener so it runs only once
                transitionImage.getViewTreeObserver().removeOnPreDrawListener(this);
                // Enter transition
                startPostponedEnterTransition();
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Finishes this activity with the specified answer. The answer will be set as result to the starting activity.
     *
     * @param answer the answer
     */
    private void finishWithAnswer(int answer) {
        // Set the answer as result
        Intent result = new Intent();
        // The starting activity reads this extra. The codes sent here are 1 for YES, 2 for NO,
        // block and report, 3 for bookmark, 4 for message and 5 for SUPER.
        result.putExtra("INTENT_KEY_ANSWER", answer);
        // The result is set before onBackPressed so that it is already in place when the activity
        // finishes.
        setResult(RESULT_OK, result);
        // Exit with transition
        onBackPressed();
    }

    /**
     * Must run after user is set, because the adapter takes its count and pages from user's photo
     * list. The transition image is hidden once the pager shows the photos.
     */
    public void setupPhotoPager() {
        transitionImage.setVisibility(View.INVISIBLE);
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(viewPager);
        transitionImage.requestLayout();
    }


    /**
     * Runs on the UI thread after the profile response. Optional sections are hidden when their
     * field is empty rather than being left blank.
     */
    public void bindProfileDetails() {

        findViewById(R.id.ll_questionnaire).setVisibility(View.VISIBLE);

        TextView nameTextView = findViewById(R.id.person_name);

        if (user.isOnline()) {
            userStatusView.setBackground(getDrawable(R.drawable.status_round_on));
        } else {
            userStatusView.setBackground(getDrawable(R.drawable.status_round_off));
        }

        if (user.isAgeVisible()) {
            nameTextView.setText(user.getName() + ", " + user.getAge());
        } else {
            nameTextView.setText(user.getName());
        }

        TextView locationTextView = findViewById(R.id.person_location);
        UserPrefs userPrefs = new UserPrefs();
        // The location text is computed from the viewer's stored coordinates. When it is null or
        // empty, the view keeps whatever text the layout gave it.
        String locationText = user.getLocationText(userPrefs.getLatitude(this), userPrefs.getLongitude(this));
        if (locationText != null && !locationText.isEmpty()) {
            locationTextView.setText(locationText);
        }
        TextView bioTextView = findViewById(R.id.person_bio);

        // The bio is skipped only when it is exactly the text null, because matches tests the
        // whole string against the pattern.
        if (!user.getBio().matches("null")) {
            bioTextView.setText(user.getBio());
        }

        TextView personQA = findViewById(R.id.person_qa);

        // Each non-empty answer adds a line of the form label : answer. Only the astrological line
        // has no trailing newline. Example: with only the ufo and music answers set, the text is
        // two lines, each ending in a newline.
        String qandA = "";

        if (user.ufoAnswer.length() > 0) {
            qandA += getString(R.string.qt_ufo) + " : " + user.ufoAnswer + "\n";
        }
        if (user.soulAnswer.length() > 0) {
            qandA += getString(R.string.qt_soul) + " : " + user.soulAnswer + "\n";
        }
        if (user.ghostAnswer.length() > 0) {
            qandA += getString(R.string.qt_ghost) + " : " + user.ghostAnswer + "\n";
        }
        if (user.gamerAnswer.length() > 0) {
            qandA += getString(R.string.qt_gamer) + " : " + user.gamerAnswer + "\n";
        }
        if (user.deadOrGameAnswer.length() > 0) {
            qandA += getString(R.string.qt_deadorgame) + " : " + user.deadOrGameAnswer + "\n";
        }
        if (user.musicAnswer.length() > 0) {
            qandA += getString(R.string.qt_music) + " : " + user.musicAnswer + "\n";
        }
        if (user.astrologicalAnswer.length() > 0) {
            qandA += getString(R.string.qt_astrological) + " : " + user.astrologicalAnswer;
        }

        personQA.setText(qandA);

        // The Q&A label is hidden only when no answer was added.
        if (qandA.length() == 0)
            findViewById(R.id.QA_label).setVisibility(View.GONE);

        CustomFontTextView quote = findViewById(R.id.tv_quote);
        CustomFontTextView movie = findViewById(R.id.tv_movie);
        CustomFontTextView book = findViewById(R.id.tv_book);

        if (user.quote.length() > 0)
            quote.setText(user.quote);
        else
            findViewById(R.id.ll_quote).setVisibility(View.GONE);

        if (user.movie.length() > 0)
            movie.setText(user.movie);
        else
            findViewById(R.id.ll_movie).setVisibility(View.GONE);

        if (user.book.length() > 0)
            book.setText(user.book);
        else
            findViewById(R.id.ll_book).setVisibility(View.GONE);


        transitionImage.setVisibility(View.INVISIBLE);
        // The pager becomes the drag view's back view before the panel is moved to its maximum
        // offset.
        dragView.setBackView(viewPager);
        dragView.slideToMaxOffset();
        dragView.requestLayout();
    }

    /**
     * Triggered by clicking the back button.
     *
     * @param view the clicked view
     */
    public void backButtonPressed(View view) {
        onBackPressed();
    }

    public void blockButtonClicked(View view) {
        // Cancel only closes the dialog. Block sends the request, and the screen closes only on
        // success. Until the profile has loaded there is no one to block.
        if (user == null) return;
        final String theMessage = "Block " + user.getName() + " for inappropriate content / fake profile?";
        AlertDialog.Builder blockUserDialog = new AlertDialog.Builder(this);
        blockUserDialog.setTitle("Block this user");
        blockUserDialog.setMessage(theMessage)
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Block", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        blockUser();
                    }
                });

        AlertDialog d = blockUserDialog.create();
        d.show();
    }

    public void flagButtonClicked(View view) {
        // Until the profile has loaded there is no one to report.
        if (user == null) return;
        final String theMessage = "Report " + user.getName() + " for inappropriate content?";

        AlertDialog.Builder reportUserDialog = new AlertDialog.Builder(this);
        reportUserDialog.setTitle("Report this user");
        reportUserDialog.setMessage(theMessage)
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    // Reporting closes the screen at once; see reportUser.
                    public void onClick(DialogInterface dialog, int id) {
                        reportUser();
                    }
                });

        AlertDialog d = reportUserDialog.create();
        d.show();
    }

    /**
     * Every exit here, including finishWithAnswer and the back button handler, passes through this
     * method, so the zoom exit transition follows the finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.ZOOM_EXIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        dragView = findViewById(R.id.drag_view);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        // Get the intent
        Intent intent = getIntent();

        // Falls back to -1 when the caller supplied no id.
        userId = intent.getIntExtra("singles420.entrision.com.singles420.UserId", -1);
        viewPager = findViewById(R.id.pager);
        circleIndicator = findViewById(R.id.circle_indicator);
        placeholderImage = findViewById(R.id.placeholder_image);
        transitionImage = findViewById(R.id.transition_image);
        userStatusView = findViewById(R.id.user_status);

        // Load and update bookmark state
        loadBookmarkState();
        UserPrefs userPrefs = new UserPrefs();
        Log.d("User ID", userId + ", " + userPrefs.getUserId(this));
        // On one's own profile, the flag, block and action buttons are hidden and the spacer
        // collapses to zero height.
        if (userId == userPrefs.getUserId(this)) {
            findViewById(R.id.flag_button).setVisibility(View.GONE);
            findViewById(R.id.block_button).setVisibility(View.GONE);
            findViewById(R.id.fl_buttons).setVisibility(View.GONE);
            LinearLayout spaceView = findViewById(R.id.space_view);
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            params.height = 0;
            spaceView.setLayoutParams(params);
        }

        // The caller can hide just the action buttons; the same spacer collapse then applies.
        isChatButtonHidden = intent.getBooleanExtra("singles420.entrision.com.singles420.IsChatButtonHidden", false);
        if (isChatButtonHidden) {
            findViewById(R.id.fl_buttons).setVisibility(View.GONE);
            LinearLayout spaceView = findViewById(R.id.space_view);
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            params.height = 0;
            spaceView.setLayoutParams(params);
        }

        // The enter transition is postponed only when a URL is present. It resumes in
        // startTransitionAfterPreDraw once the image load reports it has finished.
        String url = intent.getStringExtra("singles420.entrision.com.singles420.UserPrimaryImageUrl");
        if (url != null && !url.isEmpty()) {
            // Load the image with a callback
            supportPostponeEnterTransition();
            ImageLoader.getInstance().loadImageWithCallback(this, url, transitionImage, null, new ImageLoader.LoadCallback() {
                @Override
                public void onFinished() {
                    // Start the enter transition once the image has been laid out
                    startTransitionAfterPreDraw();
                }
            });
        }
        transitionImage.setVisibility(View.INVISIBLE);
        // Fetch images & profile details
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The token and email headers come from the stored preferences.
        httpClient.addHeader("Authorization", "Token token=" + userPrefs.getAuthToken(this));
        httpClient.addHeader("X-User-Email", userPrefs.getEmail(this));
        // The response body is decoded as UTF-8 JSON, and its user object is parsed into a
        // Suggestion.
        httpClient.get(SinglesApi.getInstance().getBaseUrl() + "users/" + userId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] rawResponse) {
                try {
                    String responseString = new String(rawResponse, "UTF-8");
                    JSONObject response = new JSONObject(responseString).getJSONObject("user");
                    // user is assigned in the HTTP callback, and the views are built inside
                    // runOnUiThread.
                    user = new Suggestion(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no photos, setupPhotoPager is not called; the pager is hidden
                            // and the placeholder image is shown instead.
                            if (user.getPhotos().size() > 0)
                                setupPhotoPager();
                            else {
                                viewPager.setVisibility(View.GONE);
                                placeholderImage.setVisibility(View.VISIBLE);
                            }

                            bindProfileDetails();
                        }
                    });
                } catch (Exception e) {
                    // Decoding or parsing errors are only printed, and the detail views are not
                    // filled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] rawResponse, Throwable error) {
                // On failure only the transition image is hidden; the detail section stays as the
                // layout defined it.
                transitionImage.setVisibility(View.INVISIBLE);
            }

        });

        // The transition carried by the starting intent is applied at the end of setup.
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance also has its transition applied.
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ItemRegistry registry = ItemRegistry.INSTANCE;
        // A registry entry named after this activity asks for a restart. The entry is removed
        // first, so the relaunched instance does not restart again. This instance then finishes
        // and starts again with the same intent.
        if (registry.items.contains("ViewProfileActivity")) {
            // Restart this activity
            registry.items.remove("ViewProfileActivity");
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Triggered by clicking the bookmark button.
     *
     * @param view the clicked view
     */
    public void profileBookmarkButtonPressed(View view) {
        finishWithAnswer(3);
    }

    /**
     * Triggered by clicking the message button.
     *
     * @param view The clicked view
     */
    public void profileMessageNowButtonPressed(View view) {
        finishWithAnswer(4);
    }

    /**
     * Triggered by clicking the NO button.
     *
     * @param view the clicked view
     */
    public void profileNoButtonPressed(View view) {
        finishWithAnswer(2);
    }

    /**
     * Triggered by clicking the SUPER button.
     *
     * @param view the clicked view
     */
    public void profileSuperButtonPressed(View view) {
        finishWithAnswer(5);
    }

    /**
     * Triggered by clicking the YES button.
     *
     * @param view the clicked view
     */
    public void profileYesButtonPressed(View view) {
        finishWithAnswer(1);
    }

    /**
     * Pages are read from user each time they are requested, so user must be set before this
     * adapter is created. Each photo URL is passed to PhotoFragment.
     */
    private class ProfilePagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the support fragment manager passed in by setupPhotoPager.
         */
        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read from user each time the pager asks, so the count follows the photo list as it
            // is at that moment.
            return user.getPhotos().size();
        }

        @Override
        public Fragment getItem(int position) {
            // One PhotoFragment per photo entry, in list order.
            return PhotoFragment.newInstance(user.getPhotos().get(position));
        }
    }

}
