/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush SDK (a push cloud service that
 * no registry here serves).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to an alias or tag call; responseCode 0 means success.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
