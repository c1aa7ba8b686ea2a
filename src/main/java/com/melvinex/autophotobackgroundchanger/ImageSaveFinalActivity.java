/*
 * Builds its screen in code as a vertical layout: a text line naming where the picture was saved,
 * then the saved image below it. Both values come from the "path" and "imageUri" string extras of
 * the launching intent.
 */
package com.melvinex.autophotobackgroundchanger;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the picture just saved ("imageUri") and where it was saved ("path").
 */
public class ImageSaveFinalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView pathView = new TextView(this);
        pathView.setText("Saved to " + getIntent().getStringExtra("path"));
        layout.addView(pathView);

        ImageView imageView = new ImageView(this);
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("imageUri")));
        // A height of 0 with weight 1 makes the image take whatever height the text line leaves
        // free.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
