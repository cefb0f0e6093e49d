/*
 * Lets the user add a profile photo and then move on from it. A tap on the upload button offers
 * camera or gallery. Each route first asks for a runtime permission through Dexter, then launches
 * an outside activity whose answer returns to onActivityResult under request code 1 (gallery), 2
 * (camera) or UCrop's crop code. Both routes pass through a uCrop step. The cropped file is then
 * decoded, turned upright, scaled, shown in the photo view and sent to SinglesService as a Base64
 * string. The continue button works only after that upload succeeds, and it routes to the
 * questionnaire, the edit-profile screen or the singles list.
 */
package singles420.entrision.com.singles420;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.prefs.UserPrefs;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.yalantis.ucrop.UCrop;

import androidx.exifinterface.media.ExifInterface;

import model.ProfileData;

import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.PermissionToken;

import app.core.ActivityTransitions;
import app.core.BitmapEncoder;
import app.core.DialogUtils;
import app.core.ItemRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import singles420.entrision.com.singles420.activities.BaseActivity;
import singles420.entrision.com.singles420.activities.EditProfileActivity;
import singles420.entrision.com.singles420.activities.QuestionnaireActivity;

public class PhotoPromptActivity extends BaseActivity {
    /**
     * Static handle to an edit-profile screen. goToEditProfile calls finish on it, so it has to
     * hold a live activity whenever this screen was opened from edit profile.
     */
    public static EditProfileActivity editProfileActivity;

    DialogFragment datePickerFragment;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;
    Context context;
    /**
     * Written by fixOrientation on every call and fed into its matrix. Both fields always end up
     * as the same factor, 800 divided by the shorter side of the bitmap.
     */
    float scaleX;
    float scaleY;

    /**
     * Set by createImageFile and read back by the request-code-2 result branch to find the picture
     * the camera wrote.
     */
    private File tempImageFile;
    /**
     * Becomes true only in the upload success callback; continueButtonPressed does nothing while
     * it is false.
     */
    private boolean uploadComplete = false;
    private boolean comingFromEditProfile = false;
    /**
     * Image count passed in by the caller. When the intent carries no extras, this and
     * comingFromEditProfile keep their defaults of 0 and false, which is the case after sign-up.
     */
    private int numImages;
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the user interface for this Activity
        setContentView(R.layout.activity_photo_prompt);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            comingFromEditProfile = extras.getBoolean("singles420.entrision.com.singles420.ComingFromEditProfile");
            numImages = extras.getInt("singles420.entrision.com.singles420.CurrentNumImages");
        }

        // The camera's output file outlives a recreation of this activity.
        if (savedInstanceState != null) tempImageFile = (File) savedInstanceState.getSerializable("tempImageFile");

        prefs =  getSharedPreferences("PREFS", MODE_PRIVATE);
        // The editor is obtained once and reused, and each later put needs an explicit commit to
        // reach storage.
        prefsEditor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
        photoView = findViewById(R.id.photo_complete);

        // Prevents the keyboard from being shown on entry
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempImageFile", tempImageFile);
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory for the camera to fill.
     * createTempFile inserts its own unique part between the JPEG_<timestamp>_ prefix and the
     * suffix, so two calls in the same second still get distinct files. An IOException here makes
     * openCamera give up.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName,".jpg",storageDir);
        tempImageFile = imageFile;
        return imageFile;
    }

    private void requestStoragePermission() {
        // From Android 13 (TIRAMISU) reading images needs the media-specific permission instead of
        // broad storage access, so the permission requested depends on the running API level.
        String permissionToRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES :  Manifest.permission.READ_EXTERNAL_STORAGE;

        Dexter.withContext(this)
                .withPermissions(permissionToRequest)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport response) {
                        if (response.areAllPermissionsGranted()) {
                            PhotoPromptActivity.this.openGallery();
                        } else {
                            Toast.makeText(PhotoPromptActivity.this, "420 Singles needs to access your external storage to pick pictures for your profile. Don't worry, we only upload the picture you select!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without showing a rationale lets the system permission dialog
                        // appear again right away.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void openGallery(){
        final String[] ACCEPTABLE_IMAGE_TYPES = new String[]{"image/jpeg", "image/png"};

        // Launch Gallery
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")                     // Requests data which is of a specific MIME type
                .addCategory(Intent.CATEGORY_OPENABLE);

        intent.putExtra(Intent.EXTRA_MIME_TYPES, ACCEPTABLE_IMAGE_TYPES);

        // Request code 1 is what onActivityResult treats as a gallery result.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    private void requestCameraPermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport response) {
                        if (response.areAllPermissionsGranted()) {
                            PhotoPromptActivity.this.openCamera();
                        } else {
                            Toast.makeText(PhotoPromptActivity.this, "420 Singles needs to access your camera & external storage to take pictures for your profile. Don't worry, we only upload the picture you select!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Ends without any result if the output file cannot be created, and also if no app can handle
     * the capture intent. In both cases onActivityResult is never called.
     */
    private void openCamera(){
        File imageFile = null;
        try {
            imageFile = createImageFile();
        } catch (IOException e){
            e.printStackTrace();
            return;
        }

        Uri imageUri = getFileUri(imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     // Request to take a photo using the device's camera
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);              // Specifies where the full-size photo will be saved

        // Request code 2 marks a camera result. The photo is not returned in the result intent; it
        // lands in tempImageFile.
        if(intent.resolveActivity(getPackageManager()) != null){
            // Launch the camera
            startActivityForResult(intent,2);
        }
    }

    /**
     * Wraps a private file in a content URI that another app can be granted access to.
     * FileProvider throws IllegalArgumentException if no provider declared under this authority
     * covers the file's directory.
     */
    private Uri getFileUri(File file){
        String authority = "singles420.entrision.com.singles420.fileprovider";
        return FileProvider.getUriForFile(this, authority, file);
    }

    /**
     * Handles the crop result. It shows a progress dialog, starts the upload and, on failure,
     * shows an error and brings back the add and back buttons that onActivityResult hid. On
     * success the buttons stay hidden and uploadComplete unlocks the continue button.
     */
    private void handleCropResult(Intent data) {
        final Uri uri = UCrop.getOutput(data);
        if (uri != null) {
            progressDialog = ProgressDialog.show(this, "Uploading", "We're uploading your image...");
            // Clearing the dim flag keeps the screen behind the progress dialog at full
            // brightness.
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            uploadImage(uri, new UploadCallback() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    uploadComplete = true;
                }

                @Override
                public void onFailure() {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoPromptActivity.this);
                    builder.setTitle("Upload Error");
                    builder.setMessage("There was a problem uploading your image.")
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog, id) -> dialog.cancel());

                    AlertDialog alert = builder.create();
                    alert.show();
                    findViewById(R.id.bt_plus).setVisibility(View.VISIBLE);
                    findViewById(R.id.bt_previous).setVisibility(View.VISIBLE);
                }
            });
        } else {
            Toast.makeText(this, "Can not retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success and failure hook that lets uploadImage report local file problems and server errors
     * through one path.
     */
    private interface UploadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Reads the cropped file straight from the URI's path. This works because startCrop always
     * writes to a file URI in the cache directory. The bitmap is rotated and scaled by
     * fixOrientation, shown at once, then encoded to Base64 and handed to SinglesService. The
     * server's answer decides whether the view keeps the picture or goes back to the camera
     * placeholder.
     */
    private void uploadImage(Uri uri, final UploadCallback callback) {
        if (uri.getPath() == null) {
            callback.onFailure();
            return;
        }
        File file = new File(uri.getPath());
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e){
            e.printStackTrace();
            callback.onFailure();
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(in);                 // Converts Gallery photos into Bitmap for processing
        try {
            // A failure to close is only logged, because the decoded bitmap is already in memory.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = fixOrientation(bitmap,uri.getPath());                  // Preserve image orientation data provided by the device camera
        // The preview is set before the upload answers, so a failed upload has to undo it through
        // resetImagePlaceholder.
        photoView.setImageBitmap(bitmap);

        // Upload the image to the backend as a string
        String stringPhoto = BitmapEncoder.toBase64(bitmap);

        SinglesService.getInstance().uploadImage(stringPhoto, PhotoPromptActivity.this, new SinglesService.ImageUploadCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                // Replace uploaded image with placeholder
                resetImagePlaceholder();
                callback.onFailure();
            }
        });
    }

    private void resetImagePlaceholder() {
        photoView.setImageResource(R.drawable.camera);
    }

    /**
     * Finishes both this screen and the stored edit-profile screen, then opens a fresh
     * edit-profile instance. FLAG_ACTIVITY_NO_HISTORY keeps that new instance off the back stack
     * once the user leaves it.
     */
    private void goToEditProfile() {
        PhotoPromptActivity.this.finish();
        editProfileActivity.finish();
        Intent editProfileIntent = new Intent(PhotoPromptActivity.this, EditProfileActivity.class);
        editProfileIntent.setFlags(editProfileIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(editProfileIntent);
    }

    /**
     * Dispatches the intent to the uCrop activity, which presents the user with a cropping window
     *
     * @param uri Image URI
     */
    private void startCrop(@NonNull Uri uri) {
        // The fixed name means each crop overwrites the previous one in the cache directory.
        String destinationFileName = "SampleCropImage";
        destinationFileName += ".jpg";

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG quality 70 out of 100 keeps the file smaller before it is decoded and
        // Base64-encoded for upload.
        options.setCompressionQuality(70);
        options.setFreeStyleCropEnabled(true);

        // The crop frame starts at 3:4, but free-style cropping lets the user change it. The
        // output is capped at 640 by 800 pixels and comes back to onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), destinationFileName)))
                .withOptions(options)
                .withAspectRatio(3, 4)
                .withMaxResultSize(640, 800)
                .start(this);
    }

    public void takeNewPhoto(){
        requestCameraPermission();
    }

    public void chooseFromGallery() {
        requestStoragePermission();
    }

    /**
     * Rotates or mirrors the bitmap to match the EXIF orientation tag read from the file at url,
     * then scales it evenly on both axes. If the tag cannot be read, the IOException is logged and
     * only the scaling is applied.
     */
    public Bitmap fixOrientation(Bitmap bitmap, String url){
        Matrix matrix = new Matrix();
        ExifInterface exifReader = null;
        try {
            exifReader = new ExifInterface(url);
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Undefined, normal and anything unlisted leave the matrix as identity, so there is no
            // rotation.
            switch(orientation) {
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    // Transpose is a 90-degree turn followed by a horizontal mirror.
                    // Post-concatenation makes the mirror apply after the rotation.
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
            }
        } catch(IOException e){
            e.printStackTrace();
        }

        // Scale the bitmap so that its smaller dimension is 800 pixels
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        if(imageWidth > imageHeight){
            // For landscape input this expression reduces to 800 / height, the same value as
            // scaleY, so the aspect ratio is kept. Example: 1600 by 1200 gives 800 / 1200 ≈ 0.667
            // on both axes, which produces about 1067 by 800.
            scaleX = (float) imageWidth / (float) imageHeight * 800f / (float) imageWidth;
            scaleY = 800f / (float) imageHeight;
        } else {
            scaleX = 800f / (float) imageWidth;
            // Portrait or square input is the mirror case, and scaleY reduces to 800 / width. A
            // 640 by 800 crop gives 800 / 640 = 1.25, which produces 800 by 1000.
            scaleY = (float) imageHeight / (float) imageWidth * 800f / (float) imageHeight;
        }

        // The factor comes from the unrotated sides but is applied after the orientation step.
        // This still gives the intended result because the same factor is used on both axes.
        matrix.postScale(scaleX,scaleY);
        // createBitmap applies the matrix to the whole source and offsets the result for any
        // translation the rotation adds. The false argument turns off filtering during the
        // transform.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, false);
        return newBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();

        if (resultCode == RESULT_OK) {
            // Any successful result hides the add and back buttons, so another pick cannot start
            // during a crop or upload. Only a failed upload shows them again.
            findViewById(R.id.bt_plus).setVisibility(View.GONE);
            findViewById(R.id.bt_previous).setVisibility(View.GONE);

            if (requestCode == 1) {         // Launched from Gallery
                if (data == null) return;

                final Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    Toast.makeText(PhotoPromptActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {                          // Launched from camera
                // The camera leaves data empty when EXTRA_OUTPUT is given, so the file created
                // before launch is used instead.
                final Uri photoURI = getFileUri(tempImageFile);
                if (photoURI != null) {
                    startCrop(photoURI);
                } else {
                    Toast.makeText(PhotoPromptActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.ZOOM_EXIT);
    }

    /**
     * Unlike the system back key, this button path skips the zoom exit transition.
     */
    public void backButtonPressed(View v){
        super.onBackPressed();
    }

    public void chatButtonPressed(View v) {
        Intent chatIntent = new Intent(PhotoPromptActivity.this, ChatListActivity.class);
        startActivity(chatIntent);
    }

    /**
     * Does nothing until an upload has succeeded. A first image (numImages of 0) adds three
     * activity names to ItemRegistry. The per-user firstrun flag then chooses the destination; it
     * defaults to true for a user id never stored. On a first run the user goes to edit profile,
     * or to the questionnaire after a profile fetch. On later runs the user goes to edit profile
     * or the singles list.
     */
    public void continueButtonPressed(View v){
        if (uploadComplete) {
            if (numImages == 0) {
                ItemRegistry.INSTANCE.items.add("SettingsActivity");
                ItemRegistry.INSTANCE.items.add("NewSettingsActivity");
                ItemRegistry.INSTANCE.items.add("ViewProfileActivity");
            }

            UserPrefs userPrefs = new UserPrefs();
            Integer userId = userPrefs.getUserId(this);

            // Open the questionnaire on the user's first run
            if (prefs.getBoolean("firstrun" + userId,true)){
                if (comingFromEditProfile) {
                    goToEditProfile();
                } else {
                    // Fetch the profile details and pass them to QuestionnaireActivity
                    SinglesService.getInstance().fetchDetails(userId, new SinglesService.DetailsCallback() {
                        @Override
                        public void onDetails(ProfileData r) {
                            Intent questIntent = new Intent(PhotoPromptActivity.this, QuestionnaireActivity.class);
                            // The profile is handed over through a static field set before
                            // startActivity, so QuestionnaireActivity can read it when it is
                            // created.
                            QuestionnaireActivity.profile = r;

                            ActivityTransitions.putTransition(questIntent, ActivityTransitions.Transition.SLIDE_LEFT);
                            startActivity(questIntent);
                        }

                        @Override
                        public void onError(SinglesService.ErrorType errorType, int errorCode, String message, Throwable t) {
                            // The flag is set again, so the next press tries the questionnaire again.
                            prefsEditor.putBoolean("firstrun" + userId, true).commit();
                            DialogUtils.showError(PhotoPromptActivity.this, "Error", "There was a problem loading your profile.");
                        }
                    });
                }

                // Flip the shared preference value to false
                prefsEditor.putBoolean("firstrun" + userId, false);
                // The flag is cleared as soon as fetchDetails is started, before it answers; a
                // failed fetch sets it again.
                prefsEditor.commit();
            } else if (comingFromEditProfile) {
                goToEditProfile();
            } else {
                Intent singlesIntent = new Intent(PhotoPromptActivity.this, SinglesActivity.class);
                ActivityTransitions.putTransition(singlesIntent, ActivityTransitions.Transition.SLIDE_LEFT);
                startActivity(singlesIntent);
            }
        }
    }

    public void singlesButtonPressed(View v){
        Intent singlesIntent = new Intent(PhotoPromptActivity.this, SinglesActivity.class);
        startActivity(singlesIntent);
    }

    public void uploadButtonPressed(View v){        // reveal an in-App Menu with options
        // The positive button means camera and the negative button means gallery. Each one closes
        // the menu before its permission request starts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Option");
        builder.setPositiveButton(
                "Take a new Photo",
                (dialog, id) -> {
                    dialog.cancel();
                    takeNewPhoto();
                });

        builder.setNegativeButton(
                "Choose from Gallery",
                (dialog, id) -> {
                    dialog.cancel();
                    chooseFromGallery();
                });

        final AlertDialog menuDialog = builder.create();

        // Show the dialog
        menuDialog.show();
    }

    public void setBirthdayPressed(View v) {
        showDatePickerDialog(v);
    }

    public void showDatePickerDialog(View v) {
        // A new fragment is created on every press; the tag only names it in the fragment manager.
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Date dialog that posts the chosen birthday to SinglesApi as soon as it is set. Both response
     * callbacks are empty, so the user sees no difference between success and failure.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default the picker to 18 years before today
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year - 18, month, day);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.setTitle("Set Your Birthday");

            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker reports the month zero-based (January is 0), and the value is passed on
            // unchanged.
            SinglesApi.getInstance().updateBirthday(year, month, day, new SinglesApi.ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                }

                @Override
                public void onFailure(int statusCode, String response, Throwable throwable) {
                }
            });
        }
    }
}
