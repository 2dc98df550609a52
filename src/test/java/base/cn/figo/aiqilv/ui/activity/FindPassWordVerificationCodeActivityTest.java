/*
 * Drives the find-password screen through Robolectric: after a phone number is typed, a wrong code
 * is tried first, and then the code that the Code singleton holds after the send button is tapped.
 * A wrong code must neither start an activity nor finish the screen. The right code must open
 * ChangePassWordActivity with the account and close this screen.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import base.cn.figo.aiqilv.utils.Code;

import cn.figo.aiqilv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find-password captcha: the drawn code, typed in any case, lets the user on; another does not.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPassWordVerificationCodeActivityTest {

    @Test
    public void captcha() {
        // Creates the app's data directory on the host file system before the activity is built.
        new File("/data/data/cn.figo.aiqilv").mkdirs();
        FindPassWordVerificationCodeActivity activity =
                Robolectric.buildActivity(FindPassWordVerificationCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account)).setText("13812345678");

        ((EditText) activity.findViewById(R.id.code)).setText("0000");
        activity.findViewById(R.id.next).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so null
        // means the wrong code started nothing. Any intent read later comes from the second tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.sendCode).performClick();
        // Reads the code drawn when sendCode was tapped, the same instance the activity compares
        // against.
        String code = Code.getInstance().getCode();
        assertEquals(4, code.length());
        ((EditText) activity.findViewById(R.id.code)).setText(code.toLowerCase());
        activity.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePassWordActivity.class.getName(), next.getComponent().getClassName());
        // The account extra must carry the phone number typed at the start.
        assertEquals("13812345678", next.getStringExtra("account"));
        assertTrue(activity.isFinishing());
    }
}
