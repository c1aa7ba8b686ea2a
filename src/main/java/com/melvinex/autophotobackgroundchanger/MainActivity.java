/*
 * Builds an entry screen in code with two buttons. Each button opens the system image picker with
 * its own request code. When a pick comes back, that code decides which editor to open, and the
 * chosen image's URI goes to that editor as the intent's data.
 */
package com.melvinex.autophotobackgroundchanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The start: pick a photo and open it in the erase editor or the blend editor.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * These request codes tie a picker result back to the button that started it. They must
     * differ, or onActivityResult could not tell the two apart.
     */
    static final int PICK_FOR_ERASE = 1;
    static final int PICK_FOR_BLEND = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickButton("Erase background", PICK_FOR_ERASE));
        layout.addView(pickButton("Blend photos", PICK_FOR_BLEND));
        setContentView(layout);
    }

    /**
     * requestCode is final so the anonymous click listener can capture it. Each button therefore
     * keeps its own code.
     */
    private Button pickButton(String text, final int requestCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            }
        });
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing result intent, or a result without a URI opens no editor.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Any request code other than PICK_FOR_ERASE opens the blend editor, PICK_FOR_BLEND
            // included.
            Intent editor = new Intent(this, requestCode == PICK_FOR_ERASE ? EraseActivity.class : BlendActivity.class);
            editor.setData(data.getData());
            startActivity(editor);
        }
    }
}
