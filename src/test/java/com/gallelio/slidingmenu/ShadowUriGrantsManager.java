package com.gallelio.slidingmenu;

import android.app.IUriGrantsManager;
import android.content.pm.ParceledListSlice;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Robolectric lacks: the system's URI-grant service, which the statistics
 * SDK asks for persisted URI permissions at start. This one holds none.
 */
@Implements(className = "android.app.UriGrantsManager", isInAndroidSdk = false)
public class ShadowUriGrantsManager {

    @Implementation
    protected static IUriGrantsManager getService() {
        return (IUriGrantsManager) Proxy.newProxyInstance(IUriGrantsManager.class.getClassLoader(),
                new Class<?>[] { IUriGrantsManager.class }, (proxy, method, args) ->
                        method.getReturnType() == ParceledListSlice.class ? ParceledListSlice.emptyList() : null);
    }
}
