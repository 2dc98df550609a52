package base.cn.figo.aiqilv;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;
import base.cn.figo.aiqilv.ui.activity.StartActivity;
import cn.figo.aiqilv.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host, Robolectric, creates the manifest's Application and launches the
 * launcher activity against the replacement backend, then prints what the first screen shows.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        new File("/data/data/cn.figo.aiqilv").mkdirs();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        ViewPager guide = (ViewPager) activity.findViewById(R.id.vpContent);
        if (guide.getVisibility() == View.VISIBLE) {
            // a first run: the user leafs to the guide's last page and taps its button
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            activity.findViewById(R.id.startButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== after the guide:");
            print(activity.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            System.out.println("[pager] page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
