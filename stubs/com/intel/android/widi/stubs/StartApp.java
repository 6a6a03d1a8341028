/*
 * Does the host's part, not the app's: where a phone would start the launcher activity, this
 * starts WfdUtilActivity under Robolectric with the Wi-Fi display stand-in
 * (ShadowWifiDisplayService) and the displays named in -Dwidi.displays, on a phone whose Wi-Fi
 * display setting is on. It lets the scan finish, prints what the screen shows and saves a PNG of
 * the activity's window as target/start.png. The plain test command does not run it (its name
 * is not a test's); the README's start command does.
 */
package com.intel.android.widi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WfdUtilActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "wifi_display_on", 1);
        WfdUtilActivity activity = Robolectric.buildActivity(WfdUtilActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ShadowWifiDisplayService.DELAY_MS));

        Switch onOff = (Switch) activity.getActionBar().getCustomView();
        System.out.println("Wi-Fi display switch: " + (onOff.isChecked() ? "on" : "off")
                + (onOff.isEnabled() ? "" : " (disabled)"));
        ListView list = (ListView) activity.findViewById(R.id.device_info_list);
        System.out.println("List (" + list.getCount() + " rows):");
        // getCount counts every adapter row, but only the rows laid out as child views are
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
        System.out.println("Bottom menu: " + texts(activity.findViewById(R.id.bottom_menu_layout)));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /** The texts of the shown TextViews under a view, joined with " | ". */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return sb.toString();
    }
}
