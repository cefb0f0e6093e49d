/*
 * Runs a one-to-one chat with the user whose id arrives in the launching intent, sending,
 * receiving and showing both text and image messages. Every message, whether loaded, received or
 * sent, reaches the screen through displayMessage, which adds it to the adapter, refreshes the
 * list and scrolls to the end. History is fetched once in onCreate. While the screen is resumed, a
 * broadcast receiver appends incoming messages from this partner. An image goes from a permission
 * request to the camera or gallery, then to UCrop, then is decoded, base64-encoded and uploaded,
 * and the returned URL is sent as an "img" message.
 */
package singles420.entrision.com.singles420;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.karumi.dexter.MultiplePermissionsReport;

import app.core.ActivityTransitions;
import app.core.BitmapEncoder;
import app.core.DialogUtils;
import app.core.RaterManager;
import app.prefs.UserPrefs;

import api.ProfileApi;

import model.ChatMessagesResponse;
import model.ProfileData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.activities.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.PermissionToken;

public class ChatActivity extends BaseActivity {

	Activity activity;

	private ListView messagesList;

	private EditText messageInput;

	TextView chatPersonName;

    private UserPrefs sessionHelper = new UserPrefs();

	/**
	 * Id of the chat partner, read from the launching intent and -1 when that extra is absent; it
	 * filters broadcasts, addresses outgoing messages and selects the profile and history to load.
	 */
	int userId;

	private ChatAdapter messageAdapter;


    /**
     * Builds a message from the broadcast extras. The broadcast carries no timestamp, so the
     * message is shown as "just now" and marked as not the user's own.
     */
    private BroadcastReceiver incomingMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int senderId = intent.getIntExtra("singles420.entrision.com.singles420.SenderId", -1);
            String type = intent.getStringExtra("singles420.entrision.com.singles420.MessageType");
            String message = intent.getStringExtra("singles420.entrision.com.singles420.Message");
            // Only messages from the partner of this chat are shown; broadcasts from any other
            // sender are ignored here.
            if (senderId == userId) {
                int myUserId = sessionHelper.getUserId(ChatActivity.this);
                ChatMessage cm = new ChatMessage(senderId, false, type, myUserId, message, "just now");
                displayMessage(cm);
            }
        }
    };

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The transition is read from the new intent; getIntent() still returns the launching one.
		ActivityTransitions.applyIntentTransition(intent, this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.applyTransition(this, ActivityTransitions.Transition.SLIDE_RIGHT);
	}

    /**
     * These request codes route results in onActivityResult and must stay distinct from each other
     * and from UCrop's crop request code.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int CAMERA_REQUEST = 2;
    private static final int RESULT_CROP = UCrop.REQUEST_CROP;

	/**
	 * Selects the last row so the newest message is visible after each append.
	 */
	private void scrollToBottom() {

		messagesList.setSelection(messagesList.getCount() - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The camera's output file outlives a recreation of this activity.
		if (savedInstanceState != null) tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
		Intent intent = getIntent();
        // Read before the adapter is built, because ChatAdapter takes the partner id.
        userId = intent.getIntExtra("singles420.entrision.com.singles420.UserId", -1);
        String name = intent.getStringExtra("Name");

		messagesList = findViewById(R.id.messagesContainer);


		messageInput = findViewById(R.id.messageEdit);

		chatPersonName = findViewById(R.id.chatPersonName);

		messageAdapter = new ChatAdapter(this, new ArrayList<ChatMessage>(), userId);
		messagesList.setAdapter(messageAdapter);

		activity = this;

		chatPersonName.setText(name);

        // Both requests are asynchronous and may return in either order; the avatar is applied
        // with its own notifyDataSetChanged whenever the profile arrives.
        loadMessages();
        loadPartnerInfo();

		ActivityTransitions.applyIntentTransition(getIntent(), this);
	}

	@Override
	protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are received only while the
        // screen is in front. Messages arriving while it is paused are not appended, and history
        // is reloaded only in onCreate.
        ContextCompat.registerReceiver(this, incomingMessageReceiver,
                new IntentFilter("singles420.entrision.com.singles420.IncomingChatMessage"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the dialog only warns and does not stop the
        // screen from being used.
        if (conMgr.getActiveNetworkInfo() == null) {
            String title = "Background Data";
            String message = "It appears there is no internet connection. This could be because your device " +
                    "lost connection, or you disabled background data for this app. If you disabled background " +
                    "data, please enable it again as chat cannot work reliably without it.";
            DialogUtils.showError(this, title, message);
        }
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(incomingMessageReceiver);
    }


	public void sendChatMessage(View view) {

		sendTextMessage();
	}



	public void backButtonPressed(View view) {

		onBackPressed();
	}

	/**
	 * Opens the partner's profile with its chat button hidden, since the user is already in this
	 * chat.
	 */
	public void infoButtonPressed(View view) {

		Intent intent = new Intent(this, ViewProfileActivity.class);
        intent.putExtra("singles420.entrision.com.singles420.UserId", userId);
        intent.putExtra("singles420.entrision.com.singles420.IsChatButtonHidden", true);
		startActivity(intent);
	}

	public void deleteButtonPressed(View view) {


		// "Yes" returns the partner's id with RESULT_OK and closes the screen, and
		// ChatListActivity.onActivityResult then removes that conversation; "No" only closes the
		// dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					Intent intent = new Intent();
                    intent.putExtra("singles420.entrision.com.singles420.UserId", userId);
					setResult(RESULT_OK, intent);
					finish();
					break;

				case DialogInterface.BUTTON_NEGATIVE:

					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deleting this chat removes the person from your list. Are you sure??").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
	}

    /**
     * The message is shown locally before it is sent, and the send's outcome is not checked.
     */
    private void sendTextMessage() {
        int from = sessionHelper.getUserId(this);
        int to = userId;
        String content = messageInput.getText().toString();

        ChatMessage cm = new ChatMessage(from, true, "txt", to, content, "just now");
        displayMessage(cm);

        // The input is read a second time here, and it still holds the same text because it is
        // cleared only on the next line.
        ProfileApi.sendMessage(userId, messageInput.getText().toString(), "txt");
        messageInput.setText("");
        // A size of one means the adapter held no message before this one, so this counts as the
        // first message of the conversation.
        if (messageAdapter.messages.size() == 1) {
            RaterManager.getInstance().checkMatched(this);
        }
    }

    /**
     * Works like sendTextMessage, but the content is the URL of the uploaded image and the type is
     * "img".
     */
    private void sendImageMessage(String photoUrl) {
        int from = sessionHelper.getUserId(this);
        int to = userId;
        ChatMessage cm = new ChatMessage(from, true, "img", to, photoUrl, "just now");
        displayMessage(cm);

        ProfileApi.sendMessage(userId, photoUrl, "img");

        if (messageAdapter.messages.size() == 1) {
            RaterManager.getInstance().checkMatched(this);
        }
    }

    /**
     * Common sink for loaded, received and sent messages; each call refreshes the whole list and
     * jumps to its end.
     */
    public void displayMessage(ChatMessage message) {

		messageAdapter.addMessage(message);

		messageAdapter.notifyDataSetChanged();

		scrollToBottom();

	}

    /**
     * If the response cannot be parsed, the error is logged and no history is shown.
     */
    public void loadMessages() {

        ProfileApi.getMessages(userId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ChatMessagesResponse r;
                try {
                    r = new ChatMessagesResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                for (ChatMessage cm : r.messages) {
                    // Every message not sent by the partner is taken as the user's own. For
                    // example, with partner 42, a message from 42 gets isMe false and one from the
                    // user's own id gets true.
                    cm.isMe = (cm.senderId != userId);
                    displayMessage(cm);
                }
            }
        });
    }

    /**
     * The first profile image's URL becomes the avatar, or null when the profile has none. Errors
     * are ignored, so the avatar then stays unset.
     */
    public void loadPartnerInfo() {
        SinglesService.getInstance().fetchProfile(userId, new SinglesService.ProfileCallback() {
            @Override
            public void onProfile(ProfileData r) {
                String avatarUrl = null;
                if (r.images.size() > 0) avatarUrl = r.images.get(0).url;
                messageAdapter.avatarUrl = avatarUrl;
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SinglesService.ErrorType errorType, int statusCode, String response, Throwable e) {

            }
        });
    }


	/**
	 * Each choice first asks for permissions; the camera or gallery opens only after they are
	 * granted.
	 */
	public void sendImgMessageOpen(View view) {

		new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("Select Option").setPositiveButton("Take a new Photo", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				onTakePhotoSelected();
			}
		}).setNegativeButton("Choose from Gallery", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				onChooseFromGallerySelected();

			}
		}).show();

	}

    /**
     * The output file is created first and passed as EXTRA_OUTPUT through a FileProvider URI, so
     * the camera writes the full image there. If the file cannot be made, or no app handles the
     * capture intent, nothing happens.
     */
    private void openCamera() {
        final File cameraFile;
        try {
            cameraFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri cameraFileUri = getFileUri(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    /**
     * The file the camera was told to write into. It is read in onActivityResult and saved and
     * restored across recreation because the activity may be destroyed while the camera is in
     * front.
     */
    private File tempPhotoFile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
    }

    /**
     * Creates a unique JPEG in the app's own pictures directory. createTempFile adds a unique
     * number between the time-based prefix and ".jpg". The file is also remembered in
     * tempPhotoFile for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName,  ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        tempPhotoFile = image;
        return tempPhotoFile;
    }

    private Uri getFileUri(File file) {
        // FileProvider resolves this authority against a provider declared with the same name and
        // throws if none matches.
        return FileProvider.getUriForFile(this, "singles420.entrision.com.singles420.fileprovider", file);
    }

    /**
     * Cancelled results are ignored. Gallery and camera results both lead to startCrop, and the
     * crop result leads to the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    if(selectedImageUri != null) {
                        startCrop(selectedImageUri);
                    } else Toast.makeText(ChatActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == CAMERA_REQUEST) {
                // The camera returns its image in the file it was given, so the URI is rebuilt
                // from tempPhotoFile instead of being read from data.
                Uri selectedImageUri = getFileUri(tempPhotoFile);
                if (selectedImageUri != null) {
                    startCrop(selectedImageUri);
                }
                else Toast.makeText(ChatActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
            } else if (requestCode == RESULT_CROP) {
                handleCropResult(data);
            }
        }
    }

    /**
     * Kept as a field so the upload callbacks can dismiss the dialog when the upload finishes.
     */
    ProgressDialog uploadProgressDialog;

    private void handleCropResult(Intent result) {
        // UCrop stores the output URI in the result intent; it is null when the crop produced
        // nothing.
        final Uri resultUri = UCrop.getOutput(result);

        if (resultUri != null) {

            // Show progress dialog
            uploadProgressDialog = ProgressDialog.show(this, "Uploading", "We're uploading your image...");
            // Clearing FLAG_DIM_BEHIND leaves the chat behind the progress dialog undimmed.
            uploadProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The dialog is dismissed on both outcomes, and a failure also shows a modal error
            // that the user must acknowledge.
            uploadImage(resultUri, new ImageUploadCallback() {
                @Override
                public void onUploadSuccess() {
                    uploadProgressDialog.dismiss();
                    Toast.makeText(ChatActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUploadFailure() {
                    uploadProgressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setTitle("Upload Error");
                    builder.setMessage("There was a problem uploading your image.");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            Toast.makeText(ChatActivity.this, "Can not retrieve cropped image", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadImage(final Uri imageUri, final ImageUploadCallback callback) {
        // Get the corresponding bitmap
        if (imageUri.getPath() == null) {
            callback.onUploadFailure();
            return;
        }

        File imgFile = new File(imageUri.getPath());
        FileInputStream in;
        try {
            in = new FileInputStream(imgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onUploadFailure();
            return;
        }

        Bitmap bmp = BitmapFactory.decodeStream(in);
        try {
            // A failure to close the stream is only logged, because the bitmap has already been
            // decoded.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Convert the bitmap of image to base64
        String base64 = BitmapEncoder.toBase64(bmp);
        SinglesService.getInstance().fetchImageUrl(base64, this, new SinglesService.ImageUrlCallback() {
            @Override
            public void onSuccess(String photoUrl) {
                sendImageMessage(photoUrl);
                callback.onUploadSuccess();
            }

            @Override
            public void onError(int statusCode) {
                callback.onUploadFailure();
            }
        });
    }

    /**
     * Ties the progress dialog in handleCropResult to the upload's outcome.
     */
    private interface ImageUploadCallback {
        void onUploadSuccess();
        void onUploadFailure();
    }

    public void onTakePhotoSelected() {
        requestCameraPermission();
    }

    public void onChooseFromGallerySelected() {
        requestGalleryPermission();
    }

    /**
     * Both storage permissions must be granted; otherwise a toast explains why they are needed.
     * The rationale callback continues the request without showing an explanation.
     */
    private void requestGalleryPermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport response) {
                        if (response.areAllPermissionsGranted()) {
                            openGalleryPicker();
                        } else {
                            Toast.makeText(ChatActivity.this, "420 Singles needs to access your external storage to pick pictures for your profile. " +
                                    "Don't worry, we only upload the picture you select!", Toast.LENGTH_LONG).show();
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
     * Restricts the picker to JPEG and PNG through EXTRA_MIME_TYPES on top of the generic image
     * type, and delivers the result under SELECT_PICTURE.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mime_types = new String[]{"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mime_types);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Both the camera and storage read permissions must be granted before openCamera runs.
     */
    private void requestCameraPermission() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport response) {
                    if (response.areAllPermissionsGranted()) {
                        openCamera();
                    } else {
                        Toast.makeText(ChatActivity.this, "420 Singles needs to access your camera & external storage to take pictures for your profile. " +
                                "Don't worry, we only upload the picture you select!", Toast.LENGTH_LONG).show();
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
     * Each crop writes to the same file name in the external cache, replacing the previous crop.
     * The output is JPEG at quality 70 with a free-form crop frame. UCrop returns its result to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = "SampleCropImage";

        destinationFileName += ".jpg";

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(70);
        options.setFreeStyleCropEnabled(true);

        UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), destinationFileName)))
                .withOptions(options)
                .start(this);
    }


}
