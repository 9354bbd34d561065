/*
 * Inflates the saved-photo layout and fills its image view with the intent's file, decoded within
 * 1440x1440 by BitmapLoader.
 */
package com.zenronix.clip.video;

import android.os.Bundle;
import android.widget.ImageView;

import com.zenronix.clip.video.bitmap.BitmapLoader;

/** Shows the saved photo whose path is the intent data. */
public class QuoreSave extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quore_save);
        ImageView savedView = (ImageView) findViewById(R.id.ivsaved);
        // A file that can't be decoded gives null, which leaves the view empty.
        savedView.setImageBitmap(BitmapLoader.load(this, new int[]{1440, 1440}, getIntent().getData().getPath()));
    }
}
