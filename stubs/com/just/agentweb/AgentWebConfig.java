// Stand-in for the AgentWeb library: cookie sync through the system CookieManager.
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {

    /** cookie 可为 "a=1; b=2"，逐个写入 */
    public static void syncCookie(String url, String cookie) {
        if (cookie == null) return;
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (String part : cookie.split(";")) {
            if (!part.trim().isEmpty()) manager.setCookie(url, part.trim());
        }
        manager.flush();
    }
}
