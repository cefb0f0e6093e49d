/*
 * Loads the signed-in user's profile through SinglesService and fills a six-slot photo grid, the
 * bio field, a sex label, three orientation buttons and a status switch. Photos fill the slots in
 * order, and the next empty slot gets a plus button that opens PhotoPromptActivity. Deleting a
 * photo asks for confirmation, calls ProfileApi, then restarts this activity so everything
 * reloads. The status switch saves as soon as it is tapped, while orientation and bio are sent
 * from onBackPressed, and only after onDetails has set the static currentProfile. Account deletion
 * and logout both end in SplashActivity.restartApp.
 */
package singles420.entrision.com.singles420.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import api.ProfileApi;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.squareup.picasso.Picasso;

import model.Orientation;
import model.Photo;
import model.ProfileData;

import app.core.ActivityTransitions;
import app.core.AlertDialogHelper;
import app.core.DialogUtils;
import app.core.ItemRegistry;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import singles420.entrision.com.singles420.PhotoPromptActivity;
import singles420.entrision.com.singles420.R;
import singles420.entrision.com.singles420.SinglesService;
import singles420.entrision.com.singles420.views.CustomGenderButton;

import app.prefs.UserPrefs;

public class EditProfileActivity extends BaseActivity
{
    /**
     * Static so QuestionnaireActivity can be handed the loaded profile. Each visit sets it to null
     * until onDetails runs, which qaButtonPressed and onBackPressed check.
     */
    public static ProfileData currentProfile;

    ImageView pic1View;
    ImageView pic2View;
    ImageView pic3View;
    ImageView pic4View;
    ImageView pic5View;
    ImageView pic6View;
    ImageView pic1DeleteButton;
    FrameLayout pic1Frame;
    FrameLayout pic2Frame;
    FrameLayout pic3Frame;
    FrameLayout pic4Frame;
    FrameLayout pic5Frame;
    FrameLayout pic6Frame;
    LinearLayout bottomPictureRow;
    EditText bioEditText;
    CustomGenderButton straightButton;
    CustomGenderButton transButton;
    CustomGenderButton gayButton;
    Switch statusSwitch;

    /**
     * The photos in slot order, indexed from 0; replaced by the list from the loaded profile.
     */
    ArrayList<Photo> images = new ArrayList<Photo>();

    /**
     * The photo count, sent to PhotoPromptActivity as CurrentNumImages when the plus button is
     * tapped.
     */
    private int imageCount;
    /**
     * The selected orientation, where null stands for straight (see setGender); sent to the server
     * from onBackPressed.
     */
    private Orientation gender;

    // Saves the bio and reloads the screen on success
    private DialogInterface.OnClickListener saveBioListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            UserPrefs userPrefs = new UserPrefs();
            // The progress dialog is dismissed in onFinish, so it closes after both success and
            // failure.
            final ProgressDialog progress = ProgressDialog.show(EditProfileActivity.this, "Saving Bio...", "");
            ProfileApi.updateBio(userPrefs.getUserId(EditProfileActivity.this), bioEditText.getText().toString(), new JsonHttpResponseHandler()
            {
                @Override
                public void onFinish()
                {
                    progress.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    // Finishing and relaunching with the same intent builds a fresh screen that
                    // fetches the saved profile again.
                    finish();
                    startActivity(getIntent());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    DialogUtils.showError(EditProfileActivity.this, "Error", "There was a problem saving your bio.");
                }
            });
        }
    };

    /**
     * Puts the plus button in the first empty slot, the one right after the last photo: 2 photos
     * puts it in pic3Frame. With 6 photos no case matches, so no add button appears.
     */
    private void showImageSlots(int imageCount)
    {
        switch (imageCount)
        {
            case 0:
                addAddImageButton(pic1Frame);
                break;
            case 1:
                addAddImageButton(pic2Frame);
                break;
            case 2:
                addAddImageButton(pic3Frame);
                break;
            case 3:
                addAddImageButton(pic4Frame);
                break;
            case 4:
                addAddImageButton(pic5Frame);
                break;
            case 5:
                addAddImageButton(pic6Frame);
                break;
        }
    }

    /**
     * Takes a 1-based slot number as sent by deleteImagePressed: slot 3 deletes images.get(2).
     */
    private void deleteImage(int number)
    {
        final Photo image = images.get(number - 1);
        AlertDialogHelper.showAlert(this, "Delete Image", "Are you sure you want to delete this image?", "Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The photo is captured before the dialog is shown, so the request deletes the
                // photo from the slot that was tapped.
                final ProgressDialog dialog = ProgressDialog.show(EditProfileActivity.this, "Deleting Image", "");
                ProfileApi.deletePicture(image.id, new JsonHttpResponseHandler(){
                    @Override
                    public void onFinish()
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject)
                    {
                        --imageCount;

                        // Three activity names are added to the shared ItemRegistry list before
                        // this screen restarts itself.
                        ItemRegistry.INSTANCE.items.add("ViewProfileActivity");
                        ItemRegistry.INSTANCE.items.add("SettingsActivity");
                        ItemRegistry.INSTANCE.items.add("NewSettingsActivity");
                        finish();
                        // The restart runs onCreate again, which clears currentProfile and
                        // reloads, so the grid is rebuilt from the server's list.
                        startActivity(getIntent());
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject)
                    {
                        DialogUtils.showError(EditProfileActivity.this, "Error", "Error deleting picture.");
                    }
                });
            }
        });
    }

    /**
     * Reveals the frame for the 0-based index and loads the photo URL into it with Picasso.
     */
    private void showImage(int imageIndex, Photo photo)
    {
        switch (imageIndex)
        {
            case 0:
                pic1Frame.setVisibility(View.VISIBLE);
                pic1DeleteButton.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic1View);
                break;
            case 1:
                pic2Frame.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic2View);
                break;
            case 2:
                pic3Frame.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic3View);
                break;
            case 3:
                // Slot 4 sits in the bottom row, so that row is made visible together with its
                // frame.
                bottomPictureRow.setVisibility(View.VISIBLE);
                pic4Frame.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic4View);
                break;
            case 4:
                pic5Frame.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic5View);
                break;
            case 5:
                pic6Frame.setVisibility(View.VISIBLE);
                Picasso.with(this).load(photo.url).into(pic6View);
                break;
        }
    }

    private void addAddImageButton(FrameLayout addToLayout)
    {
        addToLayout.setVisibility(View.VISIBLE);
        // The frame's existing children are removed before the plus button is added, so the slot
        // shows only that button.
        addToLayout.removeAllViews();

        ImageView imgButton = new ImageView(this);
        Drawable d = this.getResources().getDrawable(R.drawable.image_plus);
        imgButton.setImageDrawable(d);
        imgButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_image_border));
        // MATCH_PARENT makes the button fill the whole slot frame.
        imgButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imgButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // PhotoPromptActivity is handed this activity through its static field, not
                // through the intent.
                PhotoPromptActivity.editProfileActivity = EditProfileActivity.this;
                Intent intent = new Intent(EditProfileActivity.this, PhotoPromptActivity.class);
                intent.putExtra("singles420.entrision.com.singles420.CurrentNumImages", imageCount);
                intent.putExtra("singles420.entrision.com.singles420.ComingFromEditProfile", true);
                startActivity(intent);
            }
        });
        addToLayout.addView(imgButton);
    }

    /**
     * Stores the choice and selects exactly one of the three buttons: null selects straight,
     * TRANSGENDER selects trans, GAY selects gay.
     */
    private void setGender(Orientation gender)
    {
        this.gender = gender;
        straightButton.setSelected(gender == null);
        transButton.setSelected(gender == Orientation.TRANSGENDER);
        gayButton.setSelected(gender == Orientation.GAY);
    }

    public void backButtonPressed(View view)
    {
        this.onBackPressed();
    }

    /**
     * Sends the switch's new value to the server right away; a toast confirms success and a dialog
     * reports failure.
     */
    public void saveStatus(Boolean statusToConfirm)
    {
        Boolean status = statusToConfirm;

        int userId = new UserPrefs().getUserId(this);

        ProfileApi.updateStatus(userId, status, new JsonHttpResponseHandler()
        {
            @Override
            public void onFinish()
            {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                Toast toast = Toast.makeText(EditProfileActivity.this, "Success!", Toast.LENGTH_LONG);
                toast.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                DialogUtils.showError(EditProfileActivity.this, "Error", "There was a problem saving your gender.");
            }
        });
    }

    /**
     * Fetches the profile for the stored user id. onDetails fills every field from the returned
     * ProfileData.
     */
    public void loadProfile()
    {
        int userId = new UserPrefs().getUserId(this);

        SinglesService.getInstance().fetchDetails(userId, new SinglesService.DetailsCallback()
        {
            // On an error the screen keeps its empty slots and fields, and says so.
            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String errorMessage, Throwable error)
            {
                DialogUtils.showError(EditProfileActivity.this, "Error", "There was a problem loading your profile.");
            }

            @Override
            public void onDetails(ProfileData data)
            {
                // From here on, onBackPressed will send gender and bio, and qaButtonPressed will
                // open the questionnaire.
                currentProfile = data;
                images = data.images;
                imageCount = data.images.size();
                for (int i = 0; i < data.images.size(); i++)
                {
                    showImage(i, data.images.get(i));
                }
                if (data.images.size() < 6)
                {
                    // With exactly 3 photos the plus button goes into pic4Frame, which sits in the
                    // bottom row, so the row has to be shown for it. With 4 or 5 photos showImage
                    // has already revealed the row.
                    boolean suggestedLayout = (data.images.size() == 3);

                    if (suggestedLayout)
                    {
                        bottomPictureRow.setVisibility(View.VISIBLE);
                    }
                }
                showImageSlots(data.images.size());

                String bioText = data.bio;
                // A null bio leaves the field as the layout set it.
                if (bioText != null)
                    bioEditText.setText(bioText);

                TextView sexTv = findViewById(R.id.tv_sex);
                // Any sex value other than "male" is shown as "Female".
                sexTv.setText(data.sex.equals("male") ? "Male" : "Female");

                // Orientation values other than "transgender" and "gay" leave gender as it was; on
                // a freshly created screen that is null, which setGender shows as straight.
                if (data.gender.equals("transgender"))
                {
                    gender = Orientation.TRANSGENDER;
                }
                else if (data.gender.equals("gay"))
                {
                    gender = Orientation.GAY;
                }

                if (data.statusEnabled)
                {
                    statusSwitch.setChecked(true);
                }
                else
                {
                    statusSwitch.setChecked(false);
                }

                // Applying the parsed value through setGender updates the button selection as well
                // as the field.
                setGender(gender);
            }
        });
    }

    public void deleteAccountPressed(View view)
    {
        AlertDialogHelper.showAlert(this, "Delete Account", "Are you sure you want to delete your account? This action cannot be undone.", "Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The confirmation dialog gates the deletion: the request is sent only from its
                // positive button.
                Log.d("tagzzz", "delete account");
                final ProgressDialog pDialog = ProgressDialog.show(EditProfileActivity.this, "Deleting Account", "");
                ProfileApi.deleteAccount(new UserPrefs().getUserId(EditProfileActivity.this), new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish()
                    {
                        pDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        // Once the server has deleted the account, restartApp takes the user back
                        // to the app's start screen.
                        SplashActivity.restartApp(EditProfileActivity.this);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                    {
                        DialogUtils.showError(EditProfileActivity.this, "Error", "There was an error deleting your account.");
                    }
                });
            }
        });
    }

    public void deleteImagePressed(View view)
    {
        // Maps each delete button to its 1-based slot number for deleteImage.
        switch (view.getId())
        {
            case R.id.pic1_delete:
                deleteImage(1);
                break;
            case R.id.pic2_delete:
                deleteImage(2);
                break;
            case R.id.pic3_delete:
                deleteImage(3);
                break;
            case R.id.pic4_delete:
                deleteImage(4);
                break;
            case R.id.pic5_delete:
                deleteImage(5);
                break;
            case R.id.pic6_delete:
                deleteImage(6);
                break;
        }
    }

    public void gayButtonClicked(View view)
    {
        setGender(Orientation.GAY);
    }

    public void logOutPressed(View view)
    {
        AlertDialogHelper.showAlert(this, "Log Out", "Are you sure you want to log out?", "Logout", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                final ProgressDialog progress = ProgressDialog.show(EditProfileActivity.this, "Logging out...", "");
                SinglesService.getInstance().logout(EditProfileActivity.this, new SinglesService.CompletionCallback()
                {
                    @Override
                    public void onComplete()
                    {
                        // Logout always ends in a restart, since this callback has no separate
                        // error path.
                        SplashActivity.restartApp(EditProfileActivity.this);
                        progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Once the profile has loaded, both requests are sent and the screen closes without waiting
     * for their responses. A failure reports through a dialog on this activity. Before the profile
     * has loaded nothing is sent, so the empty fields erase nothing.
     */
    @Override
    public void onBackPressed()
    {
        final UserPrefs userPrefs = new UserPrefs();

        if (currentProfile == null)
        {
            super.onBackPressed();
            ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
            return;
        }

        // gender may be null here, which is how straight is sent.
        ProfileApi.updateGender(userPrefs.getUserId(this), gender, new JsonHttpResponseHandler()
        {
            @Override
            public void onFinish()
            {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                DialogUtils.showError(EditProfileActivity.this, "Error", "There was a problem saving your gender.");
            }
        });

        // The bio is taken from the field as it is now, so edits are saved on leaving without a
        // separate save step.
        ProfileApi.updateBio(userPrefs.getUserId(this), bioEditText.getText().toString(), new JsonHttpResponseHandler()
        {
            @Override
            public void onFinish()
            {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                DialogUtils.showError(EditProfileActivity.this, "Error", "There was a problem saving your bio.");
            }
        });

        // The screen finishes right after sending both requests; any error dialogs are raised on
        // this finishing activity.
        super.onBackPressed();
        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // The keyboard stays closed when the screen opens, even though the bio field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bioEditText = findViewById(R.id.et_bio);

        pic1View = findViewById(R.id.pic1);
        pic2View = findViewById(R.id.pic2);
        pic3View = findViewById(R.id.pic3);
        pic4View = findViewById(R.id.pic4);
        pic5View = findViewById(R.id.pic5);
        pic6View = findViewById(R.id.pic6);

        pic1DeleteButton = findViewById(R.id.pic1_delete);
        pic1Frame = findViewById(R.id.pic1_frame);
        pic2Frame = findViewById(R.id.pic2_frame);
        pic3Frame = findViewById(R.id.pic3_frame);
        pic4Frame = findViewById(R.id.pic4_frame);
        pic5Frame = findViewById(R.id.pic5_frame);
        pic6Frame = findViewById(R.id.pic6_frame);
        bottomPictureRow = findViewById(R.id.bottom_picture_row);

        straightButton = findViewById(R.id.btn_straight);
        transButton = findViewById(R.id.btn_trans);
        gayButton = findViewById(R.id.btn_gay);

        statusSwitch = findViewById(R.id.switch_status);
        statusSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A click on a switch fires after it toggles, so isChecked is already the new
                // value sent to the server.
                boolean checked = ((Switch) view).isChecked();
                saveStatus(checked);
            }
        });

        // The static value from an earlier visit is cleared before loading, so the save on back
        // and the questionnaire button wait for this visit's data.
        currentProfile = null;
        loadProfile();

        Intent intent = getIntent();
        ActivityTransitions.applyIntentTransition(intent, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void qaButtonPressed(View view)
    {
        if (currentProfile == null)
            return;

        Intent intent = new Intent(this, QuestionnaireActivity.class);
        intent.putExtra("singles420.entrision.com.singles420.ComingFromEditProfile", true);
        // The questionnaire receives the loaded profile through its static field, not through the
        // intent.
        QuestionnaireActivity.profile = currentProfile;
        ActivityTransitions.putTransition(intent, ActivityTransitions.Transition.SLIDE_LEFT);
        startActivity(intent);
    }

    public void straightButtonClicked(View view)
    {
        setGender(null);
    }

    public void transButtonClicked(View view)
    {
        setGender(Orientation.TRANSGENDER);
    }
}
