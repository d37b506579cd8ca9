/*
 * Starts an external camera capture for the chat activity, unless a room is present whose type is
 * not 2, in which case a toast is shown instead. With the camera and both storage permissions
 * granted, it builds a timestamped file under the DCIM Camera folder. It keeps that Uri on the
 * activity so the saved photo can be found when the capture returns, and passes it as the output
 * target. Without those permissions, it asks for all three instead.
 */
package com.mobile.chatting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.mobile.chatting.data.AppData;

import java.io.File;

class CameraClickListener implements View.OnClickListener {
    final ChattingActivity activity;

    CameraClickListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A null room falls through to the capture path; only a present room whose type differs
        // from 2 is refused.
        if(AppData.getInstance().getRoom() != null && AppData.getInstance().getRoom().getR_type() != 2) {
            Toast.makeText(activity, activity.getString(R.string.toast_non_existent_talker), Toast.LENGTH_SHORT).show();
        } else {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent();

                // 묵시적 인텐트 (부를 수 있는 카메라앱이 자기 앱만 있는 것이 아니다)
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

                // The name comes from the current millisecond clock, so a clock value of 1234
                // gives IMG_1234.jpg, and clicks in different milliseconds get different files.
                String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                activity.mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera", fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.mImageCaptureUri);

                // CAMERA is also the permission request code, so the result and permission
                // callbacks both see it.
                activity.startActivityForResult(intent, ChattingActivity.CAMERA);
            } else {
                ActivityCompat.requestPermissions(activity, new String []{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, ChattingActivity.CAMERA);
            }
        }
    }
}
