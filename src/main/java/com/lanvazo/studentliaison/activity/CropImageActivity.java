/*
 * Runs as a short-lived screen. onCreate launches the system picker once, and onActivityResult
 * decodes the chosen stream, cuts and scales it, writes the shared static string and finishes.
 * Callers read the image from Constants, not from the result intent.
 */
package com.lanvazo.studentliaison.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.lanvazo.studentliaison.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the gallery, crops its centre square for the student's photo, stores it as
 * Base64 JPEG in Constants.STUDENT_PROFILE_IMG and returns RESULT_OK; anything else returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final int REQUEST_PICK_IMAGE = 31;
    private static final int PROFILE_IMAGE_SIZE = 300;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so a recreated screen does not open a second picker.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first so that every early exit below, including a caught exception, reports a
        // cancel.
        setResult(RESULT_CANCELED);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream input = getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(input);
                // Centre square: for a 400 by 300 image, side is 300 and the crop starts at x 50,
                // y 0.
                int side = Math.min(picked.getWidth(), picked.getHeight());
                Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                        (picked.getHeight() - side) / 2, side, side);
                // Always 300 by 300, so a smaller source is enlarged.
                Bitmap cropped = Bitmap.createScaledBitmap(square, PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Constants.STUDENT_PROFILE_IMG = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                setResult(RESULT_OK);
            } catch (Exception e) {
                // A decode that yields no bitmap fails on getWidth and ends here, with
                // RESULT_CANCELED still set.
                e.printStackTrace();
            }
        }
        finish();
    }
}
