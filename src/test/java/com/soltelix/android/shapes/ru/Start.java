/*
 * Launches one activity the way the launcher would and reports what it shows. The intent comes
 * from a system property, and Robolectric builds the activity and brings it up. The window's view
 * tree is then walked for visible texts and drawn into a bitmap, which is saved as a PNG.
 */
package com.soltelix.android.shapes.ru;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * The start: runs the app under Robolectric as Android would, from the launcher's intent, or the activity
 * named by -Dactivity=NAME. It prints the texts on the screen and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device has its own random 64-bit id, as Android gives one on the first boot
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        String name = System.getProperty("activity", "");
        // Without -Dactivity, the package's launcher intent is used. A given name is taken
        // relative to the package, so -Dactivity=HomeActivity starts HomeActivity.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
            : new Intent().setClassName(app, app.getPackageName() + "." + name);
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible, so the decor view is
        // laid out and has a size to draw.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target", cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Buttons are TextViews too, so their labels are printed. isShown skips views that are
        // hidden or sit inside a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView)view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print in the order the layout holds them.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                printTexts(((ViewGroup)view).getChildAt(i));
            }
        }
    }

}
