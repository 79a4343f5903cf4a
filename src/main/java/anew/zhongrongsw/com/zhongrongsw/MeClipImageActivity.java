/*
 * Crops an image for a caller. The intent carries the image Uri, output size, crop shape and a
 * result key, and the screen loads the bitmap into the clip view. Saving puts the clipped bitmap
 * into a static map under that key and finishes with RESULT_OK, so the caller reads it back
 * through getmImageMap.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

import com.heqian.clipimage.ClipImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MeClipImageActivity extends MyActivity {

    private static final String TAG = "MeClipImageActivity";

    public static final String OUTPUT_X = "clip_output_x";
    public static final String OUTPUT_Y = "clip_output_y";
    public static final String TYPE = "clip_type";
    public static final String CLIP_RESULT_ID = "clip_image_result";

    public static AppIntent createIntent(@NonNull Uri uri, int x, int y, @NonNull ClipType type, @NonNull String clipResultId) {
        AppIntent intent = new AppIntent(MeClipImageActivity.class);
        intent.putExtra(OUTPUT_X, x);
        intent.putExtra(OUTPUT_Y, y);
        // The shape travels as its ordinal, so reordering ClipType changes what an existing
        // caller's value means.
        intent.putExtra(TYPE, type.ordinal());
        intent.putExtra(CLIP_RESULT_ID, clipResultId);
        intent.setData(uri);
        return intent;
    }

    public enum ClipType {Circle, RoundedRect}

    @ViewUtil.Bind(R.id.clip_image)
    private ClipImageView mClipView;

    /**
     * Shared by all instances and callers. Nothing here removes an entry, and saving twice with
     * the same key replaces the earlier bitmap.
     */
    private static Map<String, Bitmap> mImageMap = new HashMap<>();

    public static Map<String, Bitmap> getmImageMap() {
        return mImageMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_clip_image);

        // Missing extras fall back to a 256 by 256 rounded-rectangle crop.
        mClipView.setmClipWidth(getIntent().getIntExtra(OUTPUT_X, 256));
        mClipView.setmClipHeight(getIntent().getIntExtra(OUTPUT_Y, 256));
        mClipView.setmType(getIntent().getIntExtra(TYPE, ClipType.RoundedRect.ordinal()));

        try {
            Uri uri = getIntent().getData();
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            mClipView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            finish();
        }
    }

    public void onSaveClick(View view) {
        mImageMap.put(getIntent().getStringExtra(CLIP_RESULT_ID), mClipView.getClipImage());

        setResult(RESULT_OK);
        finish();
    }
}
