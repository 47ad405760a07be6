/*
 * Instance methods that take a context, page name or tag; each body is empty, so calling any of
 * them has no effect.
 */
package cn.com.alravan.utils;

import android.content.Context;

public class UmengUtils {
    public UmengUtils() {

    }

    public void umengOnResume(Context context)
    {

    }

    public void umengOnPause(Context context)
    {

    }

    public void umengOnPageStart(String pageName)
    {

    }

    public void umengOnPageEnd(String pageName)
    {

    }

    public void umengEvent(Context context, String umengTag)
    {

    }
}
