/*
 * Checks that each of the launcher's two buttons asks for a photo with ACTION_PICK. When a photo
 * comes back, the matching editor must start with that photo's Uri as its data. The Uri names no
 * real file, since only the intents are checked.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensEachEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri photo = Uri.parse("file:///photo.png");
        Class<?>[] editors = {EraseActivity.class, BlendActivity.class};
        for (int i = 0; i < 2; i++) {
            // Looked up again on each pass. The layout's first child holds the buttons, in the
            // same order as editors.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            buttons.getChildAt(i).performClick();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(photo, editor.getData());
        }
    }
}
