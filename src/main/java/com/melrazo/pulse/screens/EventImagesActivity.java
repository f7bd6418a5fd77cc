/*
 * Lets the user view, add and remove an event's images, either as step 2 of creating an event or
 * while editing an existing one. The event arrives as a parcelable extra or is loaded through
 * EventDetailsUtils, and then setData binds the upload button and draws the cards. A new image
 * goes through a gallery pick, size checks and a 5:3 crop, becomes JPEG bytes, and then passes
 * through a chain: Firebase Storage upload, download URL, backend registration. The results of
 * that chain collect in imagesData. imagesData is merged into event.images and event.imageData
 * before the event is returned to the caller, sent with UpdateEventRequest, or handed to
 * saveEventToFirebase on pause in add mode. The shared field cancelUploadLayout carries each
 * upload card's overlay from one step of that chain to the next.
 */
package com.melrazo.pulse.screens;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.auth0.api.callback.RefreshIdTokenCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrazo.pulse.OrganizerApplication;
import com.melrazo.pulse.R;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventImageData;
import com.melrazo.pulse.firebaseUtils.EventDetailsUtils;
import com.melrazo.pulse.network.AddImageRequestApi;
import com.melrazo.pulse.network.UpdateEventRequest;
import com.melrazo.pulse.user.Preferences;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the loaded event through the OnEventDetailsLoadListener callbacks when it is opened
 * with an event id instead of a parcelable event.
 */
public class EventImagesActivity extends BaseActivity implements EventDetailsUtils.OnEventDetailsLoadListener {

    /**
     * Parent reference for every uploaded image; addImageToFirebase builds each image path under
     * it.
     */
    StorageReference storageRef;
    DatabaseReference ref;
    /**
     * Holds one card per image, or the single null-case card when there are none. Every add,
     * delete, cancel and rebuild edits its children directly.
     */
    LinearLayout imagesContainer;
    /**
     * Cancel button of the card most recently created by addNewImage. Each card's listener is
     * bound to its own button, so this field only holds the latest one.
     */
    FrameLayout cancelUpload;
    /**
     * Overlay of the upload card whose request chain is starting. addImageToFirebase,
     * getFirebaseDownloadUrl and addImageRequestApi each copy it into a local at entry, and each
     * success callback sets it back just before calling the next step. That way each card follows
     * its own upload even when another upload begins meanwhile. Its R.id.cancel_upload tag marks a
     * cancelled card, and its R.id.delete_image tag holds the returned EventImageData.
     */
    FrameLayout cancelUploadLayout;
    ScrollView imagesScrollView;
    /**
     * Must be set before setData runs. images holds the saved image URLs; imageData collects the
     * JSON of images added in this session.
     */
    Event event;
    /**
     * Images uploaded and registered in this session but not yet merged into event. The list is
     * created on the first backend response and emptied after each merge in updateEventRequest or
     * onPause.
     */
    List<EventImageData> imagesData;
    EventDetailsUtils eventDetailsUtils;
    /**
     * True when opened as step 2 of event creation. It switches the title, the menu item shown,
     * the empty-list handling, how updateEventRequest finishes and whether onPause saves.
     */
    boolean isAddEvent;

    /**
     * Set in onDestroy; the asynchronous callbacks check it before touching views or showing a
     * toast.
     */
    boolean isDestroyed;
    /**
     * True from the start of any upload until a cancel button is tapped. Only the token-failure
     * and backend-error paths in addImageRequestApi read it.
     */
    boolean isUploadingImage;

    /**
     * Unsaved-change flag read by onBackPressed. It is only written through
     * changeContentEditedState, which also updates the menu items.
     */
    private boolean isDataChanged;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs.
     */
    MenuItem actionDone;
    MenuItem actionNext;
    ImageView currentDeleteImage;
    /**
     * Progress dialog of the event update. Its callbacks dismiss it, and onDestroy dismisses it if
     * it is still showing.
     */
    ProgressDialog dialog;
    /**
     * Copied from event in setData and passed as the key to saveEventToFirebase in onPause.
     */
    String eventPreferenceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_images);
        // Defaults to false, so an intent without this extra opens the edit flow.
        isAddEvent = getIntent().getBooleanExtra("is_add_event",false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(isAddEvent){
            getSupportActionBar().setTitle("Step 2: Add Images");
        }else {
            getSupportActionBar().setTitle("Event Images");
        }
        imagesContainer = (LinearLayout)findViewById(R.id.images_container);
        imagesScrollView = (ScrollView)findViewById(R.id.images_scrollview);
        // Fixed bucket reference used as the parent of every uploaded image path.
        storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example");
        String eventId = getIntent().getStringExtra("event_id");
        // With an event id, the event loads asynchronously and setData runs later from
        // onEventDetailsLoadComplete. Otherwise the event comes as a parcelable extra and the
        // screen is filled at once.
        if(eventId!=null){
            String userAccountId = Preferences.getInstance(this).getUserAccountId();
            eventDetailsUtils = new EventDetailsUtils(userAccountId,eventId,this);
        }else {
            event = getIntent().getParcelableExtra("event");
            setData();
        }
    }

    /**
     * Binds the upload button and draws the first set of cards. It dereferences event immediately,
     * so it only runs once the event is known.
     */
    public void setData(){
        eventPreferenceId = event.newPreferenceId;
        findViewById(R.id.upload_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read access, a permission request is made and the flow resumes in
                // onRequestPermissionsResult with the same three steps as the else branch.
                if (ContextCompat.checkSelfPermission(EventImagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EventImagesActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    // The content is marked edited on the tap itself, before any image has been
                    // picked.
                    changeContentEditedState(true);
                    reportActionToAnalytics("uploadEventImage", null);
                    galleryIntent();
                }
            }
        });

        // In add mode an event without images gets the null-case card. In edit mode addEventImages
        // runs even when both lists are null or empty, which leaves the container empty.
        if(isAddEvent){
            if(event.images != null && event.images.size() > 0){
                addEventImages();
            }else {
                addNullCaseView();
            }
        }else {
            addEventImages();
        }
    }

    public void addNullCaseView(){
        if(imagesContainer != null) {
            imagesContainer.removeAllViews();
        }

        View nullCase = LayoutInflater.from(this).inflate(R.layout.card_null_case, imagesContainer, false);
        TextView textView = (TextView) nullCase.findViewById(R.id.null_case_textview);
        textView.setText("No event images");
        nullCase.findViewById(R.id.register_layout).setVisibility(View.GONE);
        imagesContainer.addView(nullCase);
    }

    /**
     * Rebuilds the container from scratch: first one card per URL in event.images, then one card
     * per entry in imagesData. After a rebuild the container holds only cards for these two lists.
     * The null-case card is added by the delete handlers, not here.
     */
    public void addEventImages(){
        if(imagesContainer != null){
            imagesContainer.removeAllViews();
        }
        if(event.images != null) {
            for (int i = 0; i < event.images.size(); i++) {
                View imageView = LayoutInflater.from(this).inflate(R.layout.card_event_image, imagesContainer, false);
                final ImageView image = (ImageView) imageView.findViewById(R.id.event_image);
                final FrameLayout cancelUpload = (FrameLayout)imageView.findViewById(R.id.cancel_upload);
                Glide.with(this).load(event.images.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().into(image);
                final ImageView deleteImage = (ImageView) imageView.findViewById(R.id.delete_image);
                // The tag is the card's position within event.images. Each deletion rebuilds every
                // card, so the tags are renumbered. Example: deleting tag 1 from [a, b, c] leaves
                // [a, c], and the rebuilt card for c gets tag 1.
                deleteImage.setTag(i);
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EventImagesActivity.this)
                                .setTitle("Delete Image")
                                .setMessage("Are you sure you want to delete this image?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportActionToAnalytics("deleteEventImage", null);
                                        changeContentEditedState(true);
                                        // Casting to a primitive int makes remove pick the
                                        // remove(int) overload, so the entry is deleted by
                                        // position, not by object.
                                        int tag = (int)deleteImage.getTag();
                                        event.images.remove(tag);
                                        addEventImages();
                                        // The null-case card only appears when both event.images
                                        // and imagesData are empty after the removal.
                                        if(event.images == null || event.images.size() == 0){
                                            if(imagesData == null || imagesData.size() == 0){
                                                addNullCaseView();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                imagesContainer.addView(imageView);
            }
        }

        if(imagesData != null) {
            for (int i = 0; i < imagesData.size(); i++) {
                View imageView = LayoutInflater.from(this).inflate(R.layout.card_event_image, imagesContainer, false);
                final ImageView image = (ImageView) imageView.findViewById(R.id.event_image);
                Glide.with(this).load(imagesData.get(i).processed_image_url).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().into(image);
                final ImageView deleteImage = (ImageView) imageView.findViewById(R.id.delete_image);
                // These tags count from 0 again because they index imagesData, not the combined
                // list of cards.
                deleteImage.setTag(i);
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EventImagesActivity.this)
                                .setTitle("Delete Image")
                                .setMessage("Are you sure you want to delete this image?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportActionToAnalytics("deleteEventImage", null);
                                        changeContentEditedState(true);
                                        int tag = (int)deleteImage.getTag();
                                        imagesData.remove(tag);
                                        addEventImages();
                                        if(event.images == null || event.images.size() == 0){
                                            if(imagesData == null || imagesData.size() == 0){
                                                addNullCaseView();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                imagesContainer.addView(imageView);
            }
        }
    }

    /**
     * The chooser result comes back to onActivityResult under
     * PERMISSION_REQUEST_SELECT_GALLERY_IMAGE, and only a RESULT_OK pick moves on.
     */
    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PERMISSION_REQUEST_SELECT_GALLERY_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results are handled. A gallery pick starts the crop. A finished crop is decoded,
        // re-encoded as JPEG at quality 100 and passed as bytes to addNewImage.
        if (requestCode == PERMISSION_REQUEST_SELECT_GALLERY_IMAGE && resultCode == RESULT_OK ) {
            onSelectFromGalleryResult(data);
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // An IOException while reading the cropped file shows a toast, and no card is
                    // added.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), resultUri);
                    if (bitmap != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
                        addNewImage(out.toByteArray());
                    }else {
                        Toast.makeText(this,"Error compressing image.",Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(this,"Some problem occurred. Please try again.",Toast.LENGTH_SHORT).show();

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    public void checkWidthHeight(Uri imageUri){
    }

    /**
     * Checks the picked image against the media store before cropping. The file path must contain
     * a dot, and the size must be between 50,000 and 3,145,728 bytes. Each failed check shows a
     * toast, closes the cursor and stops.
     */
    private void onSelectFromGalleryResult(Intent data)
    {
        if (data != null) {
            try {
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.SIZE};
                Cursor cursor = this.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    if(filePath != null && filePath.length() > 0 && filePath.lastIndexOf(".") != -1){

                    }else {
                        Toast.makeText(EventImagesActivity.this,"Unsupported File",Toast.LENGTH_SHORT).show();
                        cursor.close();
                        return;
                    }

                    columnIndex = cursor.getColumnIndex(filePathColumn[3]);
                    int size = cursor.getInt(columnIndex);

                    // Example: a 40,000-byte image fails here, while a 2,000,000-byte image passes
                    // both this check and the 3,145,728-byte upper limit below.
                    if(size < 50 * 1000){
                        Toast.makeText(EventImagesActivity.this,"Image size should be at least 50KB",Toast.LENGTH_SHORT).show();
                        cursor.close();
                        return;
                    }

                    if(size > 3 * 1024 * 1024){
                        Toast.makeText(EventImagesActivity.this,"Image size should be less than 3MB",Toast.LENGTH_SHORT).show();
                        cursor.close();
                        return;
                    }


                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
                // The crop is locked to a 5:3 ratio with a window of at least 500 by 300. Its
                // result arrives in onActivityResult under CropImage's own request code.
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(5,3)
                        .setFixAspectRatio(true)
                        .setMinCropWindowSize(500,300)
                        .setActivityTitle("Crop Image")
                        .start(this);
            }catch (OutOfMemoryError error){
                error.printStackTrace();
            }

        }
    }

    /**
     * Registers a stored image URL with the backend and records the returned data in imagesData.
     * Each callback checks isDestroyed and the card's cancel tag. A result that arrives after the
     * screen is gone, or after the user cancelled this card, is dropped.
     */
    public void addImageRequestApi(final String url){
        // Taken from the shared field at entry. The callbacks below use only this local, so
        // uploads that start later and change the field do not affect them.
        final FrameLayout uploadLayout = cancelUploadLayout;
        OrganizerApplication application = (OrganizerApplication)getApplication();
        application.getToken(new RefreshIdTokenCallback() {
            @Override
            public void onSuccess(String token, String refreshToken, int tokenHolder) {
                if(!isDestroyed && uploadLayout.getTag(R.id.cancel_upload) == null) {
                    AddImageRequestApi.submit(EventImagesActivity.this, token, url, Request.Priority.HIGH, new Response.Listener<EventImageData>()  {
                        @Override
                        public void onResponse(EventImageData response, boolean isCancelled) {
                            if(!isDestroyed && uploadLayout.getTag(R.id.cancel_upload) == null) {
                                changeContentEditedState(true);
                                if (imagesData == null) {
                                    imagesData = new ArrayList<>();
                                }
                                imagesData.add(response);
                                System.out.println("Event image data url " + response.processed_image_url);
                                // uploadLayout is the overlay of the card this upload belongs to.
                                // It is hidden here to mark that card's upload as finished.
                                uploadLayout.setVisibility(View.GONE);
                                // Stored so the delete handler in addNewImage can find this entry
                                // in imagesData or, after a merge, its URL in event.images.
                                uploadLayout.setTag(R.id.delete_image, response);
                                Toast.makeText(EventImagesActivity.this, "Image uploaded successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // This path checks isUploadingImage rather than the card's tag. After
                            // a cancel tap, the message is therefore suppressed for every upload
                            // in flight until another upload sets the flag again.
                            if(!isDestroyed && isUploadingImage) {
                                Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(!isDestroyed && isUploadingImage) {
                    Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                    // dialog is null unless an event update has been started at some point.
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the items from being added twice if the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_create_new_coupon, menu);
        actionDone = menu.findItem(R.id.action_create_coupon);
        actionNext = menu.findItem(R.id.action_next_step);
        // Runs once the items exist, so the starting visibility matches the mode with no unsaved
        // change.
        changeContentEditedState(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }else if(item.getItemId() == R.id.action_create_coupon || item.getItemId() == R.id.action_next_step){
            updateEventRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges imagesData into event, then either returns the event to the caller (add mode) or
     * sends it to the backend (edit mode). Both paths stop with a toast when event.images is
     * empty. The merge runs before that check, so uploads count toward the one-image minimum.
     * Example: no saved images plus one entry in imagesData gives event.images a size of 1, which
     * passes.
     */
    public void updateEventRequest(){
        if(imagesData != null) {
            for (EventImageData imageData : imagesData) {
                // event.images and imageData are both created on demand.
                if (event.images == null) {
                    event.images = new ArrayList<>();
                }
                // The URL goes to event.images and the JSON to event.imageData in the same loop
                // pass.
                event.images.add(imageData.getProcessed_image_url());
                if(event.imageData == null){
                    event.imageData = new ArrayList<>();
                }
                event.imageData.add(imageData.getImageJson());
            }
            // Cleared so that a second tap does not append the same entries again.
            imagesData.clear();
        }

        if(isAddEvent){
            if(event.images != null && event.images.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("event", event);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                Toast.makeText(this,"At least one image is required ",Toast.LENGTH_SHORT).show();
            }
        }else {
            if(event.images != null && event.images.size() > 0) {
                // Shown before the token request. Each callback below dismisses it unless the
                // screen is destroyed; in that case onDestroy has already dismissed it.
                dialog = ProgressDialog.show(this, null, "Updating event. Please wait..");
                OrganizerApplication application = (OrganizerApplication)getApplication();
                application.getToken(new RefreshIdTokenCallback() {
                    @Override
                    public void onSuccess(String token, String refreshToken, int tokenHolder) {
                        if(!isDestroyed) {
                            // An event that is under review or published is flagged for review of
                            // its images section.
                            if(event.isUnderReview || event.isPublished){
                                event.isEventSubjectedToReview = true;
                                event.sectionsSubjectedToReview = "Event-Images";
                            }
                            UpdateEventRequest.submit(EventImagesActivity.this, event, Request.Priority.IMMEDIATE, token, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response, boolean isCancelled) {
                                    // Runs before the isDestroyed check, so the flag and the menu
                                    // reset even if the screen is gone.
                                    changeContentEditedState(false);
                                    if(!isDestroyed) {
                                        // imageData is emptied once sent, so a later update does
                                        // not send the same entries again.
                                        if(event.imageData != null && event.imageData.size() > 0){
                                            event.imageData.clear();
                                        }
                                        dialog.dismiss();
                                        Toast.makeText(EventImagesActivity.this, "Event updated successfully. It could take a few seconds to reflect here.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if(!isDestroyed) {
                                        dialog.dismiss();
                                        Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if(!isDestroyed){
                            Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });
            }else {
                Toast.makeText(this,"At least one image is required",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a card for new image bytes with an upload overlay, then starts the storage upload. The
     * card's cancel and delete handlers capture this card's own views, so they act on this card
     * however many uploads follow.
     */
    public void addNewImage(byte[] image){
        // When event.images is empty, the container is cleared first. This removes the null-case
        // card along with any other child.
        if((event.images == null || event.images.size() == 0) && imagesContainer != null) {
            imagesContainer.removeAllViews();
        }
        // Set before the upload starts so the later error callbacks show their message. Tapping
        // cancel clears it.
        isUploadingImage = true;
        final View parentView = LayoutInflater.from(this).inflate(R.layout.card_event_image, imagesContainer, false);
        final ImageView imageView = (ImageView) parentView.findViewById(R.id.event_image);
        // Both shared fields now point at this card. addImageToFirebase reads cancelUploadLayout
        // at entry, so it must be called after these assignments.
        cancelUpload = (FrameLayout)parentView.findViewById(R.id.cancel_upload);
        cancelUploadLayout = (FrameLayout)parentView.findViewById(R.id.cancel_upload_layout);
        final FrameLayout uploadLayout = cancelUploadLayout;
        ProgressBar cancelProgress = (ProgressBar)parentView.findViewById(R.id.cancel_progress_bar);
        // Tints the spinner by multiplying it with opaque white.
        cancelProgress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        Glide.with(this).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().centerCrop().into(imageView);
        final ImageView deleteImage = (ImageView) parentView.findViewById(R.id.delete_image);
        // Position counts saved images first, then images uploaded in this session
        deleteImage.setTag((event.images != null ? event.images.size(): 0) + (imagesData != null? imagesData.size():0));
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EventImagesActivity.this)
                        .setTitle("Delete Image")
                        .setMessage("Are you sure you want to delete this image?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reportActionToAnalytics("deleteEventImage", null);
                                changeContentEditedState(true);
                                int tag = (int)deleteImage.getTag();
                                // The card is located by identity instead of by the tag, because
                                // earlier removals and cancels shift positions in the container.
                                int index = -1;
                                for(int i=0;i<imagesContainer.getChildCount(); i++){
                                    View imageView = imagesContainer.getChildAt(i);
                                    if(imageView == parentView){
                                        index = i;
                                    }
                                }
                                imagesContainer.removeViewAt(index);
                                // The entry is found by the data this card's upload returned. It is
                                // still in imagesData, or already merged into event.images.
                                EventImageData data = (EventImageData) uploadLayout.getTag(R.id.delete_image);
                                // If data is null, the upload never finished and only the card
                                // goes. Otherwise imagesData.remove is tried first. Only when that
                                // finds nothing, or imagesData is null, is the URL removed from
                                // event.images by value.
                                if(data != null && (imagesData == null || !imagesData.remove(data)) && event.images != null){
                                    event.images.remove(data.getProcessed_image_url());
                                }
                                if(event.images == null || event.images.size() == 0){
                                    if(imagesData == null || imagesData.size() == 0){
                                        addNullCaseView();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // The overlay stays visible until the backend response hides it in addImageRequestApi.
        cancelUploadLayout.setVisibility(View.VISIBLE);
        cancelUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportActionToAnalytics("cancelUploadImageClick",null);
                // Only the card is removed. The storage upload already started keeps running, and
                // its later callbacks are ignored because of this card's cancel tag.
                isUploadingImage = false;
                uploadLayout.setTag(R.id.cancel_upload, Boolean.TRUE);
                imagesContainer.removeView(parentView);
                if(event.images == null || event.images.size() == 0){
                    if(imagesData == null || imagesData.size() == 0){
                        addNullCaseView();
                    }
                }
            }
        });
        // The card is added and scrolled into view at the bottom before the upload starts.
        imagesContainer.addView(parentView);
        imagesScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        addImageToFirebase(image);
    }

    /**
     * Uploads the bytes to images/<event id>/<count>, where count is the size of imagesData plus
     * the size of event.images at call time. Example: 2 saved images and 1 registered upload give
     * images/<id>/3. The current upload is not yet in imagesData, so it is not part of its own
     * count.
     */
    public void addImageToFirebase(byte[] data){
        final StorageReference imageRef = storageRef.child("images/" + event.id + "/" + (imagesData != null ? (imagesData.size() + (event.images != null ? event.images.size(): 0)): (event.images != null ? event.images.size(): 0)));
        UploadTask uploadTask = imageRef.putBytes(data);
        final FrameLayout uploadLayout = cancelUploadLayout;

        // A failure here only shows a toast. The card keeps its overlay, and the chain stops.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if(!isDestroyed){
                    Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Hands this card's overlay on to the next step.
                cancelUploadLayout = uploadLayout;
                getFirebaseDownloadUrl(imageRef);
            }
        });
    }

    public void getFirebaseDownloadUrl(StorageReference imageRef){
        // Captures the overlay that the upload's success callback has just restored.
        final FrameLayout uploadLayout = cancelUploadLayout;
        imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Restored right before addImageRequestApi, which reads the field at entry.
                cancelUploadLayout = uploadLayout;
                addImageRequestApi(uri.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if(!isDestroyed){
                    Toast.makeText(EventImagesActivity.this, "Some problem occurred. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the flag and shows the one menu item the mode allows: next always in add mode, done
     * only when there are unsaved changes in edit mode. In add mode actionNext is used without a
     * null check, so this must not run there before onCreateOptionsMenu.
     */
    public void changeContentEditedState(boolean isDataChanged){
        this.isDataChanged = isDataChanged;
        if(isAddEvent){
            actionNext.setVisible(true);
            if(actionDone != null){
                actionDone.setVisible(false);
            }
        }else {
            if(actionNext != null){
                actionNext.setVisible(false);
            }
            if(actionDone != null){
                if(this.isDataChanged){
                    actionDone.setVisible(true);
                }else {
                    actionDone.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In add mode no prompt is shown; onPause hands the merged event to saveEventToFirebase
        // instead.
        if(isDataChanged && !isAddEvent){
            new AlertDialog.Builder(this)
                    .setTitle("Changes not saved")
                    .setMessage("You have unsaved changes. Do you wish to continue without saving them?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so that callbacks arriving during teardown skip their UI work.
        isDestroyed = true;
        if(eventDetailsUtils != null){
            eventDetailsUtils.removeRef();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In add mode each pause merges imagesData into event the same way updateEventRequest
        // does, then passes the event to saveEventToFirebase under eventPreferenceId.
        if(isAddEvent){
            if(imagesData != null) {
                for (EventImageData imageData : imagesData) {
                    if (event.images == null) {
                        event.images = new ArrayList<>();
                    }
                    event.images.add(imageData.getProcessed_image_url());
                    if(event.imageData == null){
                        event.imageData = new ArrayList<>();
                    }
                    event.imageData.add(imageData.getImageJson());
                }
                imagesData.clear();
            }
            saveEventToFirebase(eventPreferenceId, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues the same path as a tap made with permission already granted. A denial, or an
        // empty result array, does nothing.
        if ( requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE &&
                grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            changeContentEditedState(true);
            reportActionToAnalytics("uploadEventImage",null);
            galleryIntent();
        }
    }

    @Override
    public void onEventDetailsLoadComplete(Event event) {
        // Called once the event has loaded from an event id. setData needs this assignment to
        // happen first.
        this.event = event;
        setData();
    }

    @Override
    public void onEventDetailsLoadEmpty() {
        Toast.makeText(EventImagesActivity.this,"No Event found",Toast.LENGTH_SHORT).show();
        // The screen has no event to show, so it closes.
        finish();
    }

    @Override
    public void onEventDetailsLoadError(DatabaseError databaseError) {
        // Only network and permission errors show a toast, but every error closes the screen.
        if(databaseError.getCode()==DatabaseError.NETWORK_ERROR){
            Toast.makeText(EventImagesActivity.this,"Oops! Something went wrong. Try again",Toast.LENGTH_SHORT).show();
        }else if(databaseError.getCode()==DatabaseError.PERMISSION_DENIED){
            Toast.makeText(EventImagesActivity.this,"Permission Denied",Toast.LENGTH_SHORT).show();
        }
        finish();
    }


    /**
     * Request code matched in onActivityResult for the gallery chooser.
     */
    public static final int PERMISSION_REQUEST_SELECT_GALLERY_IMAGE =1;

    /**
     * Request code matched in onRequestPermissionsResult for the storage permission prompt.
     */
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE =2;
}
