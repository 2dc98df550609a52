package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's callback: the result of setting the push alias and tags (0 = success).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
