/*
 * Opens an image chooser for the chat activity, gated the same way as camera capture: a present
 * room whose type is not 2 gets a toast instead. When both storage permissions are granted it
 * launches the pick. When either is missing it requests both and does nothing more on this click.
 */
package com.mobile.chatting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.mobile.chatting.data.AppData;

class GalleryClickListener implements View.OnClickListener {
    final ChattingActivity activity;

    GalleryClickListener(ChattingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // A null room is let through; only an existing room of another type is refused.
        if(AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() != 2) {
            Toast.makeText(activity, activity.getString(R.string.toast_non_existent_talker), Toast.LENGTH_SHORT).show();
        } else {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // Wrapping this pick intent in a chooser lets the user select which app supplies
                // the image.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                intent.setType("image/*");    //이미지만 보이게 하기 위해

                // GALLERY is shared with the permission request below.
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), ChattingActivity.GALLERY);
            } else {
                ActivityCompat.requestPermissions(activity, new String []{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, ChattingActivity.GALLERY);
            }
        }
    }
}
