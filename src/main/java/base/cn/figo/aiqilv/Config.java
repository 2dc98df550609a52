package base.cn.figo.aiqilv;

/**
 * Build switches and fixed values of the app.
 */
public class Config {
    /** true: the release server; false: the test server (see ApiUrl.BASE_URL). */
    public static final boolean IS_SERVER_RELEASE = true;
    /** Turns off the app's Logger output and the chat SDK's debug log. */
    public static final boolean IS_DISABLE_LOG = false;
    /** Push tag every device of this app carries. */
    public static final String JPUSH_TAG = "aiqilv";
}
