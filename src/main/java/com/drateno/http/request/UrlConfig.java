/*
 * A lazily created singleton that maps numeric ids to service base URLs and builds a few full
 * endpoint URLs from them. The public builders call getUrl with a fixed id and append a path.
 * getUrl sends ids 1 to 5 to a per-service getter and any other id to the user-center URL. The
 * static environment value selects test hosts for payment and the user center only. The OLC,
 * config-file and data hosts pass through server, so a system property can redirect them.
 */
package com.drateno.http.request;

import android.text.TextUtils;

import java.util.regex.Matcher;

public class UrlConfig {
    private UrlConfig() {
    }

    private static UrlConfig instance;

    /**
     * 获取单例类
     */
    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
        }
        return instance;
    }

    /**
     * Only the exact value "test" switches hosts; an empty value or any other value yields
     * production URLs.
     */
    private static String environment = "product"; //product和test，默认product环境
    private boolean debug = false;

    private static String testUcApUrl = "http://203.0.113.48:8083/uc_ap";
    private static String testPaymentUrl = "http://203.0.113.48:8083/payment";


    private String getUrl(int what) {
        switch (what) {
            case 1:
                return getPaymentUrl();
            case 2:
                return getActivationUrl();
            case 3:
                return getOlcUrl();
            case 4:
                return getConfigFilesBaseUrl();
            case 5:
                return getDataUrl();

            default:
                return getUcApUrl();
        }
    }


    //获取OLC地址
    private String getOlcUrl() {
        return server("https://olc.service.example");
    }

    //获取config文件域名
    private String getConfigFilesBaseUrl() {
        return server("https://ocd.service.example/configfiles");
    }

    //获取日志监控域名
    private String getDataUrl() {
        return server("https://da.service.example");
    }

    //获取Activation域名
    private String getActivationUrl() {
        // This host is not routed through server, so the system property never redirects it.
        return "https://activationcode.service.example";
    }

    //获取用户中心域名
    private String getUcApUrl() {
        if (!TextUtils.isEmpty(environment)) {
            if ("test".equals(environment)) {
                return testUcApUrl;
            }
        } else {
            return "https://uc-ap.service.example/uc_ap";
        }
        return "https://uc-ap.service.example/uc_ap";
    }

    //获取支付域名
    private String getPaymentUrl() {
        if (!TextUtils.isEmpty(environment)) {
            if ("test".equals(environment)) {
                return testPaymentUrl;
            }
        } else {
            return "https://payment.service.example/payment";
        }
        return "https://payment.service.example/payment";
    }

    /**
     * The system property drateno.server (e.g. http://127.0.0.1:8080), when set, replaces the
     * scheme and host of a written base URL, so that the SDK talks to a server on this machine.
     */
    public static String server(String url) {
        String server = System.getProperty("drateno.server");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^\\w+://[^/]+", Matcher.quoteReplacement(server));
    }

    /**
     * 获取配置数据url
     */
    public String getConfigDataUrl() {
        // Appending the current time in milliseconds makes URLs from calls in different
        // milliseconds differ.
        return getUrl(3) + "/config/getData?timeTemp=" + System.currentTimeMillis();
    }


    /**
     * 获取配置文件url
     */
    public String getConfigFilesUrl() {
        // The trailing slash lets callers append a file name directly.
        return getUrl(4) + "/";
    }

    /**
     * 数据统计url
     */
    public String getLogEventUrl() {
        return getUrl(5) + "/log/event";
    }
}
