package base.cn.figo.aiqilv.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the messages, chat, settings, push and location tests share: server-side messages and
 * trips, finding views by type or text, and screens that are closed after each test.
 */
public abstract class ChatAreaJobTest extends JobTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Opens the screen the given one started last, as the system would. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    @After
    public void closeScreens() {
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed by the app
            }
        }
    }

    /** A message the server holds for "to", as it makes them when "from" acts (type as MessageBean). */
    protected static void tell(BackendServer.User to, BackendServer.User from, int type, int assoc, String title) {
        BackendServer.Message m = new BackendServer.Message();
        m.id = server.newId();
        m.to = to.id;
        m.from = from.id;
        m.type = type;
        m.assoc = assoc;
        m.title = title;
        m.assocContent = "";
        m.created = "2026-01-01 10:00:00";
        synchronized (server) {
            server.messages.add(m);
        }
    }

    /** A trip of this user's that others may see, so the user "has a public album". */
    protected static void giveTrip(BackendServer.User user) {
        BackendServer.Trip trip = new BackendServer.Trip();
        trip.id = server.newId();
        trip.uid = user.id;
        trip.title = "旅程";
        synchronized (server) {
            server.trips.put(trip.id, trip);
        }
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static View withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** Taps the item of the menu or dialog now showing. */
    protected static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View item = withText(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", item != null && item.performClick());
    }
}
