package com.mivitra.taxi.client.core.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivitra.taxi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image at the intent's data uri to its centre square, scaled to outputX by outputY, and
 * returns the JPEG bytes as the "data" extra when the user confirms. Back returns RESULT_CANCELED.
 */
public class CropActivity extends Activity {

    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        Intent intent = getIntent();
        Bitmap source = null;
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // An unreadable image ends the screen with no result.
        if (source == null) {
            finish();
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        mCropped = Bitmap.createScaledBitmap(square, intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
        ((ImageView) findViewById(R.id.ivCrop)).setImageBitmap(mCropped);

        findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("data", out.toByteArray()));
                finish();
            }
        });
    }
}
