/*
 * Builds the init and events endpoint URLs and the platform-info JSON body that GaManager posts,
 * and picks the debug or regular host once, at construction. The base is UrlConfig.server applied
 * to protocol and host, plus "/v2". Both URLs then append the game key and a path: base B and key
 * K give B/K/init and B/K/events.
 */
package com.drateno.analytics.session;

import android.os.Build;

import com.drateno.http.request.UrlConfig;

public class GaUrlBuilder {
    private static class Url{
        public final static String EVENTS_PATH = "events";
        public final static String INIT_PATH = "init";
        private final static String PROTOCOL = "https";
        private final static String HOST = "api.analytics.example";
        private final static String DEBUG_HOST = "sandbox-api.gameanalytics.com";
        private final static String VERSION = "v2";
    }

    private String gameKey = "";
    private String secretKey = "";
    public String getPlatformInfo() {
        return platformInfo;
    }

    private String platformInfo = "";
    private String protocol;
    private String host;
    private String version;
    private String baseUrl;
    private String initPath;
    private String eventsPath;
    private GaUrlBuilder(String _gameKey, String _secretKey, boolean _isDebugable)
    {
        gameKey=_gameKey;
        secretKey=_secretKey;
        protocol = Url.PROTOCOL;
        if(_isDebugable)
        {
            host = Url.DEBUG_HOST;
        }else
        {
            host = Url.HOST;
        }
        version = Url.VERSION;
        baseUrl = UrlConfig.server(protocol + "://" + host) + "/" + version;
        // os_version here is the numeric API level, e.g. "android 30", while GaManager's events
        // use DeviceInfo.getOsVersion().
        platformInfo = "{\"platform\": \"android\", \"sdk_version\": \"rest api v2\", \"os_version\": \"android "+Build.VERSION.SDK_INT+"\"}";
        initPath = Url.INIT_PATH;
        eventsPath = Url.EVENTS_PATH;
    }

    /**
     * GaManager passes false, so the URLs it uses go to the regular host.
     */
    public static GaUrlBuilder create(String _gameKey, String _secretKey, boolean _isDebugable)
    {
        return new GaUrlBuilder(_gameKey, _secretKey, _isDebugable);
    }

    public String getInitUrl()
    {
        return baseUrl+"/"+gameKey+"/"+initPath;
    }

    public String getEventsUrl()
    {
        return baseUrl+"/"+gameKey+"/"+eventsPath;
    }
}
