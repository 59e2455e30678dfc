/*
 * Installs a plugin package bundled with the app, keeps a class loader for it, and calls methods
 * of a factory class inside it by reflection to turn a title and a page URL into a playable
 * address. A loader must first reach the shared static mClassloader through initPluginClassLoader,
 * which runs after startInstall or an upgrade install succeeds or when checkUpdaeAndInstall finds
 * the package installed. Until then every lookup reports an empty string and starts
 * checkUpdaeAndInstall. getVideoUrl, getJsonUrl and getLiveJsonUrl run on one lazily created
 * single-thread executor, so their lookups run one at a time in submission order, while
 * getJsonUrlForPlugin runs on the caller's thread. Results arrive through ParseListener.completed
 * on whichever thread ran the lookup, never as a return value.
 */
package com.dalnefen.plugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalnefen.activity.LiveApplication;
import com.yidong2345.pluginlibrary.api.IGetClassLoaderCallback;
import com.yidong2345.pluginlibrary.api.TargetActivator;
import com.yidong2345.pluginlibrary.install.IInstallCallBack;
import com.yidong2345.pluginlibrary.pm.CMPackageManager;
import com.yidong2345.pluginlibrary.upgrade.UpgradeUtils;
import com.yidong2345.pluginlibrary.utils.JavaCalls;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用插件，内有访问插件方式，与安装插件代码
 */

public class PlugInvoke {

    /**
     * Plugin package name, used for the bundled install, the class-loader request, the installed
     * check and the upgrade check.
     */
    private static final String PKGNAME = "com.cinema2345.parseurl";
    /**
     * Key under which LiveApplication.configStore keeps the installed plugin version; failed
     * lookups read it back as the current version for the upgrade check.
     */
    public static final String PLUGIN_VERSION = "plugin_version";
    /**
     * Sent with every upgrade check as the application key.
     */
    private static String APPKEY = "YOUR_APP_KEY";
    /**
     * Channel that every failed lookup passes to checkUpdaeAndInstall.
     */
    public static final String CHANNEL = "all";

    //classLoader
    private static ClassLoader mClassloader = null;

    /**
     * Holds the latest factory instance; each lookup replaces it with a fresh one, from the
     * executor thread or from the caller of getJsonUrlForPlugin.
     */
    static Object targetObj;

    private static ExecutorService executorService = null;

    /**
     * Receives the resolved address, or "" when there is no loader yet, the plugin call throws, or
     * the plugin returns null.
     */
    public static interface ParseListener {
        public void completed(String url);
    }

    /**
     * 安装插件
     *
     * @param context
     */
    public static void startInstall(final Context context) {
        // On success the version is stored and the loader requested, so lookups can work only
        // after this callback or an upgrade callback has run.
        CMPackageManager.getInstance(context).installBuildinApps(PKGNAME, new IInstallCallBack() {
            @Override
            public void onPackageInstallFail(String s, int i) {
                Log.i("info", "安装失败:"+s);
                Toast.makeText(context, "插件安装失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPacakgeInstalled(String s, String version) {
                Log.i("info", "安装成功:"+s);
                Toast.makeText(context, "插件安装成功，可以调起插件", Toast.LENGTH_SHORT).show();
                Log.d("info", "插件版本--->"+version);
                LiveApplication.configStore.putValue(PLUGIN_VERSION,version);
                initPluginClassLoader(context);
            }
        });
    }

    /**
     * 初始化插件的classLoader
     */
    public static void initPluginClassLoader(Context context) {
        // The loader arrives later through the callback, so a lookup made right after this call
        // can still see null or the previous loader.
        TargetActivator.loadAndGetClassLoader(context, PKGNAME, new IGetClassLoaderCallback() {
            @Override
            public void getClassLoaderCallback(ClassLoader classLoader) {
                mClassloader = classLoader;
            }
        });
    }

    /**
     * 直接调用插件的getUrl获取播放地址
     * @param context
     * @param title
     * @param URL
     * @param listener
     */
    @Deprecated
    public static void getVideoUrl(final Context context, final String title, final String URL, final ParseListener listener) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // With no loader yet, "" is reported and an update check reloads the loader, as in
                // getJsonUrlForPlugin.
                if (mClassloader != null) {
                    try {
                        // The factory class is loaded by name and a new instance made on every
                        // call; a missing class or failing constructor goes to the catch block.
                        targetObj = mClassloader.loadClass("com.vt.videophase.factory.SourceFactory").newInstance();
                        // JavaCalls.callMethod calls getUrl by name with (title, URL); the
                        // listener receives the result's toString.
                        Object obj = JavaCalls.callMethod(targetObj, "getUrl", title, URL);
                        if (obj != null) {
                            String url = obj.toString();
                            listener.completed(url);
                        } else {
                            listener.completed("");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.completed("");
                        // The listener gets "" first, then the update check runs on this executor
                        // thread, delaying any queued lookups.
                        checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                    }
                } else {
                    listener.completed("");
                    checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                }
            }
        });
    }

    /**
     * 获取非直播的json地址
     * @param context       上下文
     * @param title         title
     * @param URL           播放地址
     * @param listener      返回地址
     */
    public static void getJsonUrl(final Context context, final String title, final String URL, final ParseListener listener) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mClassloader != null) {
                    try {
                        targetObj = mClassloader.loadClass("com.vt.videophase.factory.SourceFactory").newInstance();
                        // Unlike getUrl and getLiveJsonUrl, getJsonUrl is also passed the context
                        // as a third argument.
                        Object obj = JavaCalls.callMethod(targetObj, "getJsonUrl", title, URL, context);
                        if (obj != null) {
                            String url = obj.toString();
                            listener.completed(url);
                        } else {
                            listener.completed("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.completed("");
                        checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                    }
                } else {
                    listener.completed("");
                    checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                }
            }
        });
    }

    /**
     * 与getJsonUrl相同，是阻塞方法
     * @param context       上下文
     * @param title         title
     * @param URL           播放地址
     * @param listener      返回地址
     */
    public static void getJsonUrlForPlugin(final Context context, final String title, final String URL, final ParseListener listener) {
        // Runs entirely on the calling thread, so the listener is called before this method
        // returns and a slow plugin call or update check blocks the caller.
        if (mClassloader != null) {
            try {
                targetObj = mClassloader.loadClass("com.vt.videophase.factory.SourceFactory").newInstance();
                Object obj = JavaCalls.callMethod(targetObj, "getJsonUrl", title, URL, context);
                if (obj != null) {
                    String url = obj.toString();
                    listener.completed(url);
                } else {
                    listener.completed("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.completed("");
                checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
            }
        } else {
            listener.completed("");
            checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
        }
    }

    /**
     * 获取直播数据
     * @param context       上下文
     * @param title         title
     * @param URL           播放地址
     * @param listener      返回地址
     */
    public static void getLiveJsonUrl(final Context context, final String title, final String URL, final ParseListener listener) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mClassloader != null) {
                    try {
                        targetObj = mClassloader.loadClass("com.vt.videophase.factory.SourceFactory").newInstance();
                        // Same flow as getJsonUrl, but calls getLiveJsonUrl with only title and
                        // URL.
                        Object obj = JavaCalls.callMethod(targetObj, "getLiveJsonUrl", title, URL);
                        if (obj != null) {
                            String url = obj.toString();
                            listener.completed(url);
                        } else {
                            listener.completed("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.completed("");
                        checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                    }
                } else {
                    listener.completed("");
                    checkUpdaeAndInstall(context, CHANNEL, LiveApplication.configStore.getValue(PLUGIN_VERSION));
                }
            }
        });
    }

    /**
     * 检查更新并安装插件
     *
     * @param context
     * @param channel
     * @param version 当前版本
     */
    public static void checkUpdaeAndInstall(final Context context, String channel, String version) {
        Log.i("info", "version-->:"+version);
        // An installed package gets its loader requested at once; the upgrade check below still
        // runs either way.
        if (isInstalled(context, PKGNAME)) {
            Log.i("info", "插件已经安装，不需重装");
            initPluginClassLoader(context);
        }
        // Given the stored version; on a successful install the new version is stored and the
        // loader reloaded, as in startInstall, while a failure is only logged with no toast.
        UpgradeUtils.checkUpdaeAndInstall(context, APPKEY, PKGNAME, channel, version,
                "cinemaplugin", new IInstallCallBack() {

                    @Override
                    public void onPackageInstallFail(String packageName, int reason) {
                        Log.i("info", "安装失败:"+packageName);
                    }

                    @Override
                    public void onPacakgeInstalled(String packageName, String version) {
                        Log.i("info", "安装成功:"+packageName);
                        LiveApplication.configStore.putValue(PLUGIN_VERSION,version);
                        initPluginClassLoader(context);
                    }
                });
    }


    /**
     * Any exception from the package manager counts as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            isInstalled = CMPackageManager.getInstance(context).isPackageInstalled(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            isInstalled = false;
        }
        return isInstalled;
    }
}
