/*
 * Runs the app from start to finish without a device. It builds the launcher activity and
 * screenshots it, clicks one of its buttons and answers the photo picker with a file Uri. It then
 * builds whichever activity the launcher started, from that same intent, and screenshots that too.
 * The photo comes from the photo system property when it is set; otherwise a generated one is
 * written to a temporary folder.
 */
package com.melvinex.autophotobackgroundchanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: the launcher screen, then the photo given as
 * -Dphoto (a made-up one when none is given) picked and opened in the editor given as -Deditor
 * (erase or blend). Writes target/screen-main.png and target/screen-editor.png. Not part of the
 * test run: start it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launch() throws Exception {
        String path = System.getProperty("photo");
        Uri photo = path != null ? Uri.fromFile(new File(path).getAbsoluteFile())
                : Ui.photo(folder, 640, 480, Color.rgb(230, 120, 40), Color.rgb(40, 120, 230), Color.rgb(40, 160, 60));
        // Any editor value other than "blend", or none at all, opens the erase editor.
        boolean blend = "blend".equals(System.getProperty("editor"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screenshot(main, "screen-main.png");
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the launcher's layout opens erase and the second opens blend.
        buttons.getChildAt(blend ? 1 : 0).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker result is handed back as if the user had chosen the photo.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent opened = shadowOf(main).getNextStartedActivity();

        // The editor class is read from the started intent, so the activity that gets built is
        // whichever one the launcher really opened.
        Class<? extends Activity> editorClass = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
        Activity editor = Robolectric.buildActivity(editorClass, opened).setup().get();
        if (blend) {
            // The blend editor fills relSave after setup, so the screenshot waits until relSave
            // has a child.
            Ui.waitFor(() -> ((BlendActivity) editor).relSave.getChildCount() > 0);
        }
        Ui.idle();
        screenshot(editor, "screen-editor.png");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The path is relative to the working directory. The target folder must already exist, or
        // the stream fails to open.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            Ui.draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
