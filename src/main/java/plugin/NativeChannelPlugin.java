/*
 * Bridges a Flutter app to Android services. Dart calls arrive on one method channel and are
 * dispatched by name to device queries, settings screens, analytics and crash SDK setup, browser
 * launching, face verification, notifications and screen-capture watching, and each call is
 * answered through its Result. On engine attach the plugin builds the channels, the native logger
 * and two frame consumers, a Pusher and a CaptureManager, which share one StreamConfig. The
 * video-beauty call installs a TRTC local frame listener: its GL callbacks create and release the
 * blur processor, the black fallback and GL buffers, and its per-frame callback reads the blur
 * state that Dart sets. Screen-record watching keeps FileObservers in two collections and reports
 * changes to Dart as channel calls posted to the main thread.
 */
package plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.apm.insight.ExitType;
import com.apm.insight.MonitorCrash;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;
import com.google.gson.Gson;
import com.sand.qzf.paytypesdk.base.CallBack;
import com.sand.qzf.paytypesdk.base.PayTypeSdk;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.taohuamlbjy.thgapp.AixiApplication;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.face.RTCForegroundService;
import io.flutter.face.entity.AppInfo;
import io.flutter.face.helper.FaceHelper;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import core.CaptureManager;
import core.NativeLogger;
import core.Pusher;
import core.NotificationHelper;
import core.StreamConfig;
import core.ClsLogger;

import analytics.Analytics;

import render.BlackFallback;
import render.RenderUtil;
import render.YellowGuard;

import org.json.JSONException;
import org.json.JSONObject;

import report.ReportUtil;
import device.DeviceIds;
import device.PermissionUtil;

public class NativeChannelPlugin implements
        FlutterPlugin,
        MethodCallHandler,
        ActivityAware {
    /**
     * Set in onAttachedToActivity and not cleared by any of the detach callbacks, so it holds the
     * last attached activity. Window flags, crash monitor init, face verification, screen capture
     * callbacks and the TRTC instance all go through it, and each of these sees null if it runs
     * before an activity is attached.
     */
    private Activity activity;
    /**
     * Static so the static senders for screenshot and no-network events can reach it. It is set in
     * onAttachedToEngine, and every native-to-Dart invokeMethod in this class uses it.
     */
    public static MethodChannel methodChannel;
    /**
     * Set while Dart listens on the event channel and set to null on cancel. Nothing in this class
     * emits on it; it is public and static.
     */
    public static EventSink eventSink;

    private int pendingMode = -1;
    /**
     * The callback and the manager are both kept so that a later networkMonitor call and
     * onDetachedFromEngine can unregister the same callback object that was registered.
     */
    private NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    /**
     * Main-looper handler. Work that finishes on other threads (file observers, network callbacks,
     * the app-list thread) is posted here before it touches the Flutter channel or a Result,
     * because Flutter channels are used from the platform main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String userId;
    /**
     * screenObserver holds only the observer created last by watchScreenRecordStatus.
     * screenObservers holds every one of them, so stopScreenObservers can stop each observer even
     * after the field was overwritten in the per-folder loop.
     */
    private FileObserver screenObserver;
    private final List<FileObserver> screenObservers = new ArrayList<>();
    /**
     * The recording state last sent to Dart. updateRecordingState compares against it, and
     * sendScreenRecordEvent updates it on the main thread; a state equal to the stored one is not
     * posted.
     */
    private boolean recording;

    /**
     * File size at the last observed growth of a watched video. onVideoFileChanged compares each
     * new size against it. One value is shared by all watched files, not kept per file.
     */
    private long lastFileSize;

    /**
     * One-shot debounce timer. A cancelled java.util.Timer cannot schedule again, so
     * onVideoFileChanged sets the field to null after cancelling and creates a new Timer for the
     * next 1500 ms check.
     */
    private Timer debounceTimer = new Timer();
    private Activity.ScreenCaptureCallback captureCallback = null;
    /**
     * Copied from Dart's "black" argument. While it is true, onProcessVideoFrame replaces every
     * processed frame with a black one. Turning the blur state off resets it to false.
     */
    private boolean blackOutput = false;

    /**
     * Created on the first frame that needs black output, then reused. It is released and nulled
     * in onGLContextDestory together with the other per-context objects, so a new GL context
     * builds a fresh one.
     */
    private BlackFallback blackFallback; // 输出纹理为0时的黑屏兜底

    /**
     * Ids of a GL framebuffer and texture, plus their size; 0 means nothing is allocated.
     * releaseGlBuffers deletes any non-zero id and zeroes all four fields.
     */
    private int textureId = 0;
    private int framebufferId = 0;
    private int textureWidth = 0;
    private int textureHeight = 0;

    /**
     * The order of steps matters. The method channel exists before NativeLogger.init receives it,
     * and context is set before it goes to StreamConfig and CaptureManager. Pusher and
     * CaptureManager get the same throttle, downsample, quality and max-size values, so both frame
     * paths in onProcessVideoFrame are configured alike. Neither needs the activity, so both exist
     * before onAttachedToActivity runs.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        methodChannel =
                new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.aixi.app/native");
        methodChannel.setMethodCallHandler(this);
        //创建 EventChannel
        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.aixi.duAuth/event");
        // Only one listener is kept at a time: a new onListen replaces the stored sink, and
        // onCancel clears it.
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
        //初始化 NativeLogger
        context = flutterPluginBinding.getApplicationContext();
        NativeLogger.init(context, methodChannel);

        // 初始化推流器（不依赖 Activity）
        streamConfig = new StreamConfig(context, flutterPluginBinding.getBinaryMessenger(), "");
        pusher = new Pusher(streamConfig);
        pusher.setDownsample(4);
        pusher.setQuality(70);
        pusher.setMaxSize(480);
        pusher.setThrottleMs(500L);                 // 500ms 节流
        pusher.setEnabled(true);

        // 捕获调度门面
        capture = new CaptureManager(context, streamConfig);
        capture.setEnabled(true);
        capture.setThrottleMs(500L);
        capture.setDownsample(4);
        capture.setQuality(70);
        capture.setMaxSize(480);
    }

    /**
     * Dispatches on call.method. Each case answers through result, and any name without a case
     * gets notImplemented. Values read with call.argument and assigned to int or boolean locals
     * are unboxed, so those keys must be present or the branch throws before it replies.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "batchNativeLogs":
                // Checks only the shape of the arguments. It replies true when they are a map
                // whose "logs" entry is a List, and false otherwise. For example, {"logs": []}
                // gives true, {"logs": "x"} gives false, and a bare list gives false. The
                // do/while(false) only wraps the block that the early returns leave.
                do {
                    Object arg = call.arguments;
                    if (!(arg instanceof Map)) {
                        result.success(false);
                        return;
                    }
                    Map<?, ?> map = (Map<?, ?>) arg;
                    Object logs = map.get("logs");
                    if (!(logs instanceof List)) {
                        result.success(false);
                        return;
                    }
                    result.success(true);
                } while (false);
                return;

            case "APMInit":
                // appCode and isDebug are unboxed into primitives, so both must be sent. Crash
                // monitoring is set up before the APM SDK starts. Both SDKs read userId through
                // callbacks at the time they ask, so a later setAPMUserData still reaches them.
                String aid = call.argument("appId");
                String token = call.argument("appToken");
                String channel = call.argument("appChannel");
                int buildCode = call.argument("appCode");
                boolean debug = call.argument("isDebug");
                initMonitorCrash(aid, token, channel, buildCode);
                initApm(aid, token, channel, debug);
                result.success(null);
                break;
            case "setAPMUserData":
                // Read through the getUserId callbacks built in initApm and initMonitorCrash, so a
                // change takes effect the next time either SDK asks; it is never pushed to them.
                userId = call.argument("userId");
                result.success(null);
                break;

            case "cleanApmConfig":
                ReportUtil.cleanApmConfig();
                result.success(null);
                break;

            case "getAPMUserDid":
                result.success(ReportUtil.getApmUserDid());
                break;

            case "reportCustomErr":
                // content must be a JSON object string. If it does not parse, the JSONException is
                // swallowed and nothing is reported, but Dart still gets a null success either
                // way. dimension and metric are passed through as the maps Dart sent.
                String errType = call.argument("type");
                String errContent = call.argument("content");
                HashMap<String, Object> dimMap = call.argument("dimension");
                HashMap<String, Object> metricMap = call.argument("metric");
                try {
                    JSONObject content = new JSONObject(errContent);
                    ReportUtil.reportCustomError(errType, dimMap, metricMap, content);
                } catch (JSONException e) {
                }
                result.success(null);
                break;

            case "getUmengZID":
                result.success(UMConfigure.getUmengZID(context));
                break;

            case "getUmengMobInstallLink":
                // This case does not reply itself; the listener does, so the Dart future completes
                // only when the SDK calls back. onInstall answers code 1 plus the url when the
                // uri's string form is non-empty, and code -1 otherwise. onError answers code -1.
                // onLink sends no reply.
                MobclickLink.getInstallParams(
                        context,
                        false,
                        new UMLinkListener() {
                            @Override
                            public void onInstall(HashMap<String, String> map, Uri uri) {
                                Log.e("dingDang", "onInstall: " + map + ", uri: " + uri);
                                Map<String, Object> resp = new HashMap<>();
                                if (!TextUtils.isEmpty(uri.toString())) {
                                    resp.put("code", 1);
                                    resp.put("url", uri.toString());
                                } else {
                                    resp.put("code", -1);
                                }
                                result.success(resp);
                            }

                            @Override
                            public void onError(String error) {
                                Log.e("dingDang", "onError: " + error);
                                Map<String, Object> resp = new HashMap<>();
                                resp.put("code", -1);
                                result.success(resp);
                            }

                            @Override
                            public void onLink(String s, HashMap<String, String> hashMap) {
                            }
                        });
                break;
            case "getDownloadChannel":
                result.success("share");
                break;
            case "getCoordinate":
                getLocation(result);
                break;
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "sandPay":
                pendingPayResult = result;
                String cashierUrl = call.argument("cashierUrl");
                PayTypeSdk.getInstance().cashierPay(activity, cashierUrl, new CallBack() {
                    @Override
                    public void onError(String s, String s1, String s2) {

                    }

                    @Override
                    public void onFinish(String s) {

                    }

                    @Override
                    public void onSuccess(String s) {

                    }
                });
                result.success(null);
                break;
            case "launchPayUrl":
                launchBrowser(call, result);
                break;
            case "viewAppStore":
                try {
                    // Opens this package's store page through a market: uri. NEW_TASK is required
                    // because context is the application context, not an activity. If no store app
                    // handles the intent, startActivity throws and a toast is shown. Dart gets
                    // null in both cases.
                    String market = "market://details?id=";
                    String pkgName = context.getPackageName();
                    Uri uri = Uri.parse(market + pkgName);
                    Intent viewAppStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                    viewAppStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewAppStoreIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
                result.success(null);
                break;
            case "androidSupportArm64":
                // True when the device lists any 64-bit ABI. The loop sets the flag on the first
                // element and stops at once, so only an empty SUPPORTED_64_BIT_ABIS array gives
                // false.
                boolean isAndroidX64 = false;
                for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                    isAndroidX64 = true;
                    break;
                }
                result.success(isAndroidX64);
                break;
            case "toAndroidAppSettings":
                // Opens this app's details page in system settings. The package: uri is built with
                // Uri.fromParts, and NEW_TASK is needed for the same application-context reason as
                // the store case.
                Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                appSettingsIntent.setData(uri);
                appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appSettingsIntent);
                result.success(null);
                break;
            case "androidInDebugMode":
                result.success(false);
                break;
            case "androidBuildInfo":
                // Replies with a map of six Build fields under the keys brand, device, display,
                // manufacturer, model and product; the values come straight from android.os.Build.
                Map<String, Object> buildInfo = new HashMap<>();
                buildInfo.put("brand", Build.BRAND);
                buildInfo.put("device", Build.DEVICE);
                buildInfo.put("display", Build.DISPLAY);
                buildInfo.put("manufacturer", Build.MANUFACTURER);
                buildInfo.put("model", Build.MODEL);
                buildInfo.put("product", Build.PRODUCT);
                result.success(buildInfo);
                break;
            case "enabledScreenOn":
                // The argument is a bare boolean, not a map. true adds FLAG_KEEP_SCREEN_ON to the
                // activity's window and false clears it, so the flag lasts only as long as that
                // window.
                boolean enabled = (boolean) call.arguments;
                if (enabled) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                break;
            case "getAndroidID":
                result.success(DeviceIds.getAndroidId(context));
                break;

            case "getAndroidOAID":
                // The OAID is read only when PermissionUtil.isAllowed returns true; otherwise the
                // reply is an empty string instead of null, so Dart always gets a String.
                result.success(PermissionUtil.isAllowed(context) ? DeviceIds.getOaid(context) : "");
                break;
            case "isGpsEnableIfPermissionGranted":
                checkGpsEnabled(result);
                break;
            case "registerAndroidDeviceIdentifier":
                DeviceIds.register(AixiApplication.appContext);
                result.success(true);
                break;

            case "checkAndroidHasLocationPermission":
                boolean locationAllowed;
                // True when either coarse or fine location is granted, so a user who allowed only
                // approximate location still counts as having permission.
                locationAllowed =
                        ContextCompat.checkSelfPermission(
                                context, android.Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                                == PackageManager.PERMISSION_GRANTED
                                ||
                                ContextCompat.checkSelfPermission(
                                        context, android.Manifest.permission.ACCESS_FINE_LOCATION
                                )
                                        == PackageManager.PERMISSION_GRANTED;
                result.success(locationAllowed);
                break;

            case "getBlurLogDir":
                result.success(new File(context.getCacheDir(), "blur_logs").getAbsolutePath());
                break;

            case "getAndroidInstalledApp":
                // The package list is built on a new thread, and the reply is posted back to the
                // main thread before result.success. Each AppInfo holds the label, the package
                // name and whether FLAG_SYSTEM is set. The list is sent to Dart as one Gson JSON
                // string, not as a list.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                PackageManager packageManager = context.getPackageManager();
                                List<ApplicationInfo> appInfos =
                                        packageManager.getInstalledApplications(0);
                                List<AppInfo> appList = new ArrayList<>();
                                for (ApplicationInfo appInfo : appInfos) {
                                    appList.add(new AppInfo(
                                            appInfo.loadLabel(packageManager).toString(),
                                            appInfo.packageName,
                                            (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                    ));
                                }
                                final Gson gson = new Gson();
                                // 返回主线程
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                result.success(gson.toJson(appList));
                                            }
                                        }
                                );
                            }
                        }
                ).start();
                break;

            case "exportCrashLog":
                NativeLogger.INSTANCE.exportCrashLog(activity);
                result.success(null);
                break;

            case "initFULive":
                result.success("");
                break;

            case "getAndroidTimLogs":
                // Looks in the IM SDK log folder under this app's external files path. A folder
                // that is missing or cannot be listed gives null from listFiles and an empty list
                // reply. Otherwise the names for today and yesterday are built with the yyyyMMdd
                // pattern and copyTimLogs copies the matching files.
                File imLogDir =
                        new File(
                                Environment.getExternalStorageDirectory(),
                                "Android/data/" +
                                        context.getPackageName() +
                                        "/files/log/tencent/imsdk"
                        );
                File[] files = imLogDir.listFiles();
                if (files != null) {
                    Calendar cal = Calendar.getInstance();
                    DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = format.format(cal.getTime());  //当天的日志文件
                    // Calendar.add with -1 on DAY_OF_MONTH rolls back across month and year
                    // boundaries, so on the first of a month the second name carries the last day
                    // of the previous month.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    String yesterday = format.format(cal.getTime());  //前一天日志文件

                    result.success(copyTimLogs(today, yesterday, files));
                } else {
                    result.success(Collections.emptyList());
                }
                break;

            case "writeClsLog":
                // Only a String argument is written to the log. Any other type is ignored, but
                // Dart is still answered with null.
                Object msg = call.arguments;
                if (msg instanceof String) {
                    ClsLogger.INSTANCE.writeClsLog(context, (String) msg);
                }
                result.success(null);
                break;

            case "flushNativeLogs":
                NativeLogger.INSTANCE.flushNativeLogs();
                result.success(true);
                break;


            case "captureRTCVideoFrame":
                // An existing capture manager in async mode takes the one-shot request; otherwise
                // the pusher takes it. capture becomes null once a GL context is destroyed, so
                // after that every request goes to the pusher. If both are null, nothing is
                // triggered but Dart still gets null.
                if (capture != null && capture.isAsync()) {
                    Log.i("RTC_CAP_FLOW", "[Plugin] triggerOneShot -> async");
                    capture.triggerOneShot(3000L);
                } else if (pusher != null) {
                    Log.i("RTC_CAP_FLOW", "[Plugin] triggerOneShot -> sync");
                    pusher.triggerOneShot(3000L);
                }
                result.success(null);
                break;


            // count, radius, sigma, state and black must all be present, because unboxing a null
            // throws. Count is clamped to at least 1. Turning the state off restores 1, 16 and
            // 16.0f and clears black output. The blur params go to the guard of the current GL
            // context; a new context starts from the guard's own settings.
            case "selfRTCYellowState":
                boolean yellowState = call.argument("state");
                int count = call.argument("count");
                int radius = call.argument("radius");
                double sigma = call.argument("sigma");
                blackOutput = call.argument("black");
                // blurEnabled is read by onProcessVideoFrame on every frame, so the new state
                // applies from the next processed frame. blackOutput was already overwritten
                // above, before the off branch clears it.
                blurEnabled = yellowState;
                if (yellowState) {
                    // For example, count 0 or -3 becomes 1 and count 5 stays 5. Radius is taken as
                    // sent, and sigma is narrowed from Dart's double to float.
                    blurCount = (count < 1) ? 1 : count;
                    blurRadius = radius;
                    blurSigma = (float) sigma;
                } else {
                    blurCount = 1;
                    blurRadius = 16;
                    blurSigma = 16.0f;
                    blackOutput = false;
                }
                if (yellowGuard != null) {
                    yellowGuard.setBlurParams(blurCount, blurRadius, blurSigma);
                }
                result.success(null);
                break;

            case "huiYanFaceReview":
                openFaceVerify(call, result);
                break;
            case "starInVideoBeauty":
                // Builds a new frame listener and registers it each time it is called. Nothing
                // here checks whether a listener is already set.
                initRtcVideoListener();
                result.success(null);
                break;
            case "endInVideoBeauty":
                // Setting a null listener for the same pixel format and buffer type used in
                // initRtcVideoListener turns off local frame processing on the shared TRTC
                // instance.
                TRTCCloud.sharedInstance(activity).setLocalVideoProcessListener(
                        TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                        TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                        null
                );
                result.success(null);
                break;
            case "openFULive":
                result.success(null);
                break;
            case "networkMonitor":
                registerNetworkCallback();
                result.success(null);
                break;

            case "isNetworkAvailable":
                // A synchronous snapshot. It replies true only when an active network exists and
                // reports connected. A missing service gives false. It does not register anything,
                // unlike networkMonitor.
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    result.success(activeNetwork != null && activeNetwork.isConnected());
                } else {
                    result.success(false);
                }
                break;

            case "checkCameraEnable":
                // Probes the first camera by opening it, and every state callback closes the
                // device again. The reply is sent right after openCamera returns, so only failures
                // thrown synchronously change it: in-use reasons give camera_in_use, and a
                // SecurityException gives no_permission. Errors reported later through onError,
                // other access reasons and an empty camera list all leave ok true. A null handler
                // makes the callbacks run on the calling thread's looper.
                HashMap<String, Object> retMap = new HashMap<>();
                retMap.put("ok", true);
                retMap.put("reason", "");
                CameraManager cameraManager =
                        (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] cameraIds = cameraManager.getCameraIdList();
                    if (cameraIds.length > 0) {
                        cameraManager.openCamera(
                                cameraIds[0],
                                new CameraDevice.StateCallback() {
                                    @Override
                                    public void onOpened(@NonNull CameraDevice camera) {
                                        // 成功获取摄像头权限，关闭摄像头
                                        camera.close();
                                    }

                                    @Override
                                    public void onDisconnected(@NonNull CameraDevice camera) {
                                        camera.close();
                                    }

                                    @Override
                                    public void onError(@NonNull CameraDevice camera, int error) {
                                        camera.close();
                                    }
                                },
                                null
                        );
                    }
                } catch (CameraAccessException e) {
                    if (e.getReason() == CameraAccessException.CAMERA_IN_USE ||
                            e.getReason() == CameraAccessException.MAX_CAMERAS_IN_USE
                    ) {
                        retMap.put("ok", false);
                        retMap.put("reason", "camera_in_use");
                    }
                } catch (SecurityException e) {
                    // openCamera throws this while the camera permission is not granted.
                    retMap.put("ok", false);
                    retMap.put("reason", "no_permission");
                }
                // After the probe, audio is put back to normal mode with the speakerphone off and
                // focus abandoned; the reply does not depend on these calls.
                AudioManager am =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(null);
                am.setMode(AudioManager.MODE_NORMAL);
                am.setSpeakerphoneOn(false);
                result.success(retMap);
                break;
            case "dismissBeautyViewController":
                result.success(true);
                break;
            case "enabledScreenRecord":
                // true allows capture by clearing FLAG_SECURE. false sets it, which makes the
                // system keep this window's content out of screenshots and recordings and show it
                // black there.
                if ((boolean) call.arguments) {
                    activity
                            .getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_SECURE);  // 清FLAG_SECURE
                } else {
                    activity
                            .getWindow()
                            .setFlags(
                                    WindowManager.LayoutParams.FLAG_SECURE,
                                    WindowManager.LayoutParams.FLAG_SECURE
                            );
                }
                result.success(null);
                break;

            case "watchScreenRecordStatus":
                // From API 34 the system screen capture callback is used. Below that, the
                // screenshot folders are watched as files instead.
                // A watch from an earlier call is released first, so events are not doubled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (captureCallback != null) {
                        activity.unregisterScreenCaptureCallback(captureCallback);
                    }
                    // The system callback carries no file, so postScreenshotEvent sends the
                    // current time instead of a path. It is registered with the activity's main
                    // executor, so it fires on the main thread.
                    captureCallback = () -> {
                        postScreenshotEvent();
                    };
                    Log.d("INFO", "SS CAPTURED");
                    activity.registerScreenCaptureCallback(activity.getMainExecutor(), captureCallback);
                    result.success(null);
                } else {
                    // Below API 34 two kinds of watchers run together: observers on the newest
                    // video file in each screen folder, and folder observers that see new
                    // screenshots and recordings.
                    stopScreenObservers();
                    // 开始视频文件监听
                    startVideoWatchers();

                    // 截屏监听
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        List<File> filePaths = new ArrayList<>();
                        List<String> paths = new ArrayList<>();
                        for (ScreenPath path : ScreenPath.values()) {
                            filePaths.add(new File(path.getPath()));
                            paths.add(path.getPath());
                        }
                        // One observer watches all three folders, and onEvent receives only a file
                        // name, not the folder. So it tries every folder and handles each one
                        // where folder plus name exists. A null name makes the string end in
                        // "null", which normally does not exist and is skipped.
                        screenObserver =
                                new FileObserver(filePaths) {
                                    @Override
                                    public void onEvent(int event, @Nullable String path) {
                                        for (String folder : paths) {
                                            File entryFile = new File(folder + path);
                                            if (!entryFile.exists()) continue;

                                            String imageMime = getMimeType(entryFile.getPath());
                                            if (imageMime != null) {
                                                // CREATE or MODIFY on a video means a recording is
                                                // being written: the state becomes true, and
                                                // startVideoWatchers picks up the newest video file.
                                                // A new image is sent to Dart with its full path on
                                                // the main thread. Any other event on a video, such
                                                // as close or delete, stops all video watchers,
                                                // reports false and then arms watching again. Other
                                                // events on images are ignored.
                                                if (event == FileObserver.CREATE ||
                                                        event == FileObserver.MODIFY) {
                                                    if (imageMime.contains("video")) {
                                                        updateRecordingState(true);
                                                        startVideoWatchers();
                                                    } else if (imageMime.contains("image")) {
                                                        mainHandler.post(() -> {
                                                            methodChannel.invokeMethod(
                                                                    "screenshot",
                                                                    entryFile.getPath()
                                                            );
                                                        });
                                                    }
                                                } else if (imageMime.contains("video")) {
                                                    stopAllWatchers();
                                                    updateRecordingState(false);
                                                    startVideoWatchers();
                                                }
                                            }
                                        }
                                    }
                                };
                        screenObserver.startWatching();
                        screenObservers.add(screenObserver);
                    } else {
                        // Below API 29 each folder gets its own observer. The field keeps
                        // whichever observer was assigned last; screenObservers keeps them all.
                        for (ScreenPath screenPath : ScreenPath.values()) {
                            screenObserver =
                                    new FileObserver(screenPath.getPath()) {
                                        @Override
                                        public void onEvent(int event, @Nullable String path) {
                                            // The same handling as the shared observer. Here the
                                            // folder is fixed for each observer, so a missing file
                                            // returns at once instead of trying the other folders.
                                            File entryFile = new File(screenPath.getPath() + path);
                                            if (!entryFile.exists()) return;

                                            String imageMime = getMimeType(entryFile.getPath());
                                            if (imageMime != null) {
                                                if (event == FileObserver.CREATE ||
                                                        event == FileObserver.MODIFY) {
                                                    if (imageMime.contains("video")) {
                                                        updateRecordingState(true);
                                                        startVideoWatchers();
                                                    } else if (imageMime.contains("image")) {
                                                        mainHandler.post(() -> {
                                                            methodChannel.invokeMethod("screenshot", entryFile.getPath());
                                                        });
                                                    }
                                                } else if (imageMime.contains("video")) {
                                                    stopAllWatchers();
                                                    updateRecordingState(false);
                                                    startVideoWatchers();
                                                }
                                            }
                                        }
                                    };
                            screenObserver.startWatching();
                            screenObservers.add(screenObserver);
                        }
                    }
                    result.success(null);
                }
                break;

            // From API 34 only the capture callback is unregistered. Otherwise the screenshot
            // observers and all video watchers are stopped, and the map is cleared so
            // startVideoWatchers can add them again.
            case "disposeScreenRecord":
                // On API 34 and above with no registered callback, the else branch runs and stops
                // any file watchers instead. So disposing twice, or disposing before watching,
                // replies normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && captureCallback != null) {
                    activity.unregisterScreenCaptureCallback(captureCallback);
                    captureCallback = null;
                    result.success(null);
                } else {
                    // The field points at one of the observers in screenObservers, so
                    // stopScreenObservers stops it again; stopping an observer a second time is
                    // harmless.
                    if (screenObserver != null) {
                        screenObserver.stopWatching();
                    }
                    stopScreenObservers();
                    for (Map.Entry<String, FileObserver> entry : watchers.entrySet()) {
                        entry.getValue().stopWatching();
                    }
                    watchers.clear();
                    result.success(null);
                }
                break;

            case "showNotifyOverlay":
                // A null argument is passed on as the empty JSON object string "{}", so
                // showNotifyOverlay always receives a string.
                String overlayArgs = call.arguments();
                FaceHelper.Companion.getInstance(context).showNotifyOverlay(overlayArgs == null ? "{}" : overlayArgs);
                result.success(null);
                break;

            case "dismissNotifyOverlay":
                FaceHelper.Companion.getInstance(context).dismissNotifyOverlay();
                result.success(null);
                break;

            case "checkAndroidOverlayPermission":
                result.success(Settings.canDrawOverlays(context));
                break;

            case "getTotalMemoryInMB":
                // totalMem is in bytes, and dividing by 1024 twice gives MiB; for example,
                // 8589934592 bytes gives 8192. A missing service or any exception replies 0, so
                // Dart never sees an error here.
                try {
                    ActivityManager activityManager =
                            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(memInfo);
                        long totalMem = memInfo.totalMem;
                        int totalMemInMB = (int) (totalMem / 1024 / 1024);
                        result.success(totalMemInMB);
                    } else {
                        result.success(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(0);
                }
                break;

            case "startRTCForeground":
                // From API 31 the service is started from the context held by the application
                // class; below that, from the activity. The argument must be a String, because it
                // is cast and passed as the rtc_content extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Context ctx = AixiApplication.contextHolder.getContext();
                    if (ctx != null) {
                        Intent mIntent = new Intent(ctx, RTCForegroundService.class);
                        mIntent.putExtra("rtc_content", (String) call.arguments);
                        ctx.startService(mIntent);
                    } else {
                        return;
                    }

                } else {
                    if (activity != null) {
                        Intent mIntent = new Intent(activity, RTCForegroundService.class);
                        mIntent.putExtra("rtc_content", (String) call.arguments);
                        activity.startService(mIntent);
                    } else {
                        return;
                    }
                }
                result.success(null);
                break;

            case "stopRTCForeground":
                // Stops the service through the application context, whichever context started it,
                // since stopService matches on the component class.
                context.stopService(new Intent(context, RTCForegroundService.class));
                result.success(null);
                break;

            case "toNotificationSettings":
                Intent notificationSettingsIntent;
                // From API 26 the per-app notification settings screen is opened with the package
                // as an extra. Earlier versions fall back to the app details screen, which is
                // addressed by a package: uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationSettingsIntent =
                            new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    notificationSettingsIntent.putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            context.getPackageName()
                    );
                } else {
                    notificationSettingsIntent =
                            new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + context.getPackageName())
                            );
                }
                notificationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notificationSettingsIntent);
                result.success(null);
                break;

            case "displayNotification":
                if (!(call.arguments instanceof Map)) return;

                // title, content, channelId and channelName must all be non-null for anything to
                // be shown. extra and notifyId may be null and are passed through to
                // NotificationHelper as they are.
                String title = call.argument("title");
                String content = call.argument("content");
                String channelId = call.argument("channelId");
                String channelName = call.argument("channelName");
                String jsonStr = call.argument("extra");
                if (title != null && content != null && channelId != null && channelName != null) {
                    Integer notifyId = call.argument("notifyId");
                    NotificationHelper.INSTANCE
                            .showNotification(
                                    context,
                                    title,
                                    content,
                                    channelId,
                                    channelName,
                                    jsonStr,
                                    notifyId
                            );
                }
                result.success(null);
                break;

            case "isBackgroundPopupAllowed":
                result.success(checkBackgroundPermission(context));
                break;
            case "openAndroidGpsSettings":
                Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gpsIntent);
                result.success(null);
                break;

            case "requestAndroidOverlayPermission":
                // Started from the activity with a request code, unlike the other settings
                // intents. Dart is answered at once, before the user decides, so
                // checkAndroidOverlayPermission has to be called afterwards to learn the outcome.
                int requestCode = 0xFF01;
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                permissionIntent.setData(Uri.parse("package:" + context.getPackageName()));
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(permissionIntent, requestCode);
                result.success(null);
                break;

            case "requestIgnoreBatteryOptimizations":
                // Opens the system prompt to exempt this package from battery optimisation. The
                // reply comes at once, and isIgnoringBatteryOptimizations reports the outcome
                // later.
                Intent requestIgnoreBatteryOptimizationsIntent = new Intent();
                requestIgnoreBatteryOptimizationsIntent.setAction(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                );
                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                requestIgnoreBatteryOptimizationsIntent.setData(packageUri);
                requestIgnoreBatteryOptimizationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(requestIgnoreBatteryOptimizationsIntent);
                result.success(null);
                break;

            case "isIgnoringBatteryOptimizations":
                PowerManager powerManager =
                        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // A missing PowerManager counts as not ignoring, so the reply is false rather than
                // an error.
                boolean isIgnoring =
                        powerManager != null &&
                                powerManager.isIgnoringBatteryOptimizations(
                                        context.getPackageName()
                                );
                result.success(isIgnoring);
                break;

            case "isSimulator":
                result.success(EmulatorDetectUtil.isEmulator(context));
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Returns the package of the first browser in list order whose package name contains any good
     * key; for each browser the keys are tried in order. An empty key list or no match gives "".
     * For example, packages [a.edge, b.chrome] with keys [chrome] give b.chrome.
     */
    private String findBrowserPackage(List<ResolveInfo> list, List<String> goodKeyList) {
        String packageName = "";
        for (ResolveInfo info : list) {
            packageName = info.activityInfo.packageName;
            for (String item : goodKeyList) {
                if (packageName.contains(item)) {
                    return packageName;
                }
            }
        }

        return "";
    }


    public static Result pendingPayResult;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(
            @NonNull ActivityPluginBinding binding
    ) {
    }

    @Override
    public void onDetachedFromActivity() {
    }

    /**
     * Returns the regular file in the folder with the newest lastModified. It returns null when
     * the folder cannot be listed or holds no regular files; subdirectories are filtered out by
     * the second listing. Only a strictly newer time replaces the current pick, so among files
     * with the same time the first one listed wins, and listing order is not defined.
     */
    public static File findLatestFile(String path) {
        File file = new File(path);
        File[] subFiles = file.listFiles();
        if (subFiles == null) {
            return null;
        }

        File latest = null;
        File[] files = file.listFiles(File::isFile); // 文件过滤器，只返回普通文件
        if (files != null) {
            long lastMod = Long.MIN_VALUE;
            for (File candidate : files) {
                if (candidate.lastModified() > lastMod) {
                    latest = candidate;
                    lastMod = candidate.lastModified();
                }
            }
        }

        return latest;
    }

    /**
     * Looks up the text after the last dot in the platform MIME table. No dot, a trailing dot or
     * an unknown extension gives null. For example, "/x/Screenshots/a.png" gives image/png. A dot
     * only in a folder name, as in "/a.b/c", makes the key "b/c", which gives null.
     */
    public static String getMimeType(String uri) {
        String retType = null;
        int pos = uri.lastIndexOf('.');
        if (pos >= 0 && pos < uri.length() - 1) {
            String typeKey = uri.substring(pos + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            retType = mime.getMimeTypeFromExtension(typeKey);
        }
        return retType;
    }

    /**
     * Compares file names case-insensitively against the two expected names. Each match is copied
     * into the files/logs folder, and the copied paths are returned in listing order. A path is
     * added even when its copy fails, because copyFile only logs errors; an existing copy is
     * overwritten.
     */
    private List<String> copyTimLogs(String today, String yesterday, File[] files) {
        List<String> scanPaths = new ArrayList<>();
        List<String> lowerCaseLog = new ArrayList<>();
        lowerCaseLog.add(("imsdk_c_" + today + ".xlog").toLowerCase(Locale.getDefault()));
        lowerCaseLog.add(("imsdk_c_" + yesterday + ".xlog").toLowerCase(Locale.getDefault()));
        File saveDir = new File(context.getFilesDir(), "logs");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        for (File file : files) {
            if (lowerCaseLog.contains(file.getName().toLowerCase(Locale.getDefault()))) {
                File tempFile = new File(saveDir, file.getName());
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                copyFile(file.getAbsolutePath(), tempFile.getAbsolutePath());
                scanPaths.add(tempFile.getAbsolutePath());
            }
        }
        return scanPaths;
    }


    /**
     * Copies in 1 KB chunks until read returns -1; with a non-empty buffer, read never returns 0,
     * so the > 0 test ends the loop only at end of stream. FileOutputStream truncates an existing
     * target. Try-with-resources closes both streams on every path.
     */
    private void copyFile(String oldPath, String newPath) {
        try (
                InputStream is = new FileInputStream(oldPath);
                OutputStream os = new FileOutputStream(newPath)
        ) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initApm(
            String appId,
            String token,
            String channel,
            boolean isDebug
    ) {
        // Builds the APM config with the monitors switched on below. Among the dynamic params,
        // only getUserId returns a value, read from userId each time the SDK asks; the rest return
        // null.
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
        builder.aid(appId);
        builder.token(token);
        // 卡顿检测
        builder.blockDetect(true);
        builder.seriousBlockDetect(true);
        // FPS检测
        builder.fpsMonitor(true);
        // 内存监控
        builder.memoryMonitor(true);
        // 用户行为记录
        builder.operateMonitor(true);
        builder.startMonitor(true);
        // 页面停留记录
        builder.pageMonitor(true);
        // 网络监控
        builder.netMonitor(true);
        builder.batteryMonitor(true);
        builder.debugMode(isDebug);
        builder.channel(channel);
        builder.enableLogRecovery(true);
        builder.enableAPMPlusLocalLog(true);
        builder.cpuMonitor(true);
        builder.diskMonitor(true);
        builder.setDynamicParams(
                new IDynamicParams() {
                    @Override
                    public String getSsid() {
                        return null;
                    }

                    @Override
                    public String getDid() {
                        return null;
                    }

                    @Override
                    public String getAbSdkVersion() {
                        return null;
                    }

                    @Override
                    public String getUserUniqueID() {
                        return null;
                    }

                    @Override
                    public String getUserId() {
                        return userId;
                    }
                }
        );

        ApmInsight.getInstance().start(builder.build());
    }

    /**
     * Public and set by initMonitorCrash; stays null when MonitorCrash.init returns null, in which
     * case start is skipped.
     */
    public MonitorCrash crashMonitor;
    public int frameCounter = 0;

    private void initMonitorCrash(
            String aid, //appId
            String token,
            String channel,
            int versionCode
    ) {
        // Uses the version code from Dart, exception exit type and the same userId callback as
        // initApm. The activity field is passed to init, so it is null if APMInit arrives before
        // onAttachedToActivity. start runs only when init returned a monitor.
        MonitorCrash.Config config =
                MonitorCrash.Config.app(
                                aid
                        )
                        .token(token)
                        .versionCode(versionCode)
                        .dynamicParams(
                                new MonitorCrash.Config.IDynamicParams() {
                                    @Override
                                    public String getDid() {
                                        return null;
                                    }

                                    @Override
                                    public String getUserId() {
                                        return userId;
                                    }
                                }
                        ).exitType(
                                ExitType.EXCEPTION
                        ).crashProtect(
                                true
                        ).fixPageView(
                                true
                        ).enableApmPlusLog(
                                true
                        ).enableOptimizer(
                                true
                        ).channel(channel).build();


        crashMonitor = MonitorCrash.init(activity, config);
        if (crashMonitor != null) {
            crashMonitor.start();
        }
    }

    /**
     * Reports whether this app may start activities from the background. One manufacturer family
     * is asked through its own content provider. Three other families are checked with
     * AppOpsManager.checkOpNoThrow(int, int, String), called by reflection because that overload
     * is not public API, using the op constant declared below. Every other device, a missing
     * service or any reflection failure counts as allowed.
     */
    private static boolean checkBackgroundPermission(Context context) {
        // 后台启动界面的OP常量
        final int OP_BG_START_ACTIVITY = 10021;

        // 厂商判断
        String manufacturer = Build.MANUFACTURER != null
                ? Build.MANUFACTURER.toLowerCase(Locale.ROOT) : "";
        String brand = Build.BRAND != null
                ? Build.BRAND.toLowerCase(Locale.ROOT) : "";

        // vivo：查询 start_bg_activity（currentstate=0 表示允许）
        if (manufacturer.contains("vivo") || brand.contains("vivo") || brand.contains("iqoo")) {
            return checkVivoBackgroundPermission(context);
        }

        // Matching is on lower-cased substrings of both manufacturer and brand, so a device whose
        // brand differs from its manufacturer is still caught by either one.
        boolean isXiaomi = manufacturer.contains("xiaomi") || manufacturer.contains("redmi")
                || brand.contains("xiaomi") || brand.contains("redmi");
        boolean isOppo = manufacturer.contains("oppo") || manufacturer.contains("realme")
                || brand.contains("oppo") || brand.contains("realme");
        boolean isHuawei = manufacturer.contains("huawei") || manufacturer.contains("honor")
                || brand.contains("huawei") || brand.contains("honor");

        if (isXiaomi || isOppo || isHuawei) {
            boolean allowed = true;
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) return true; // 无法判断时，不阻断

                Class<?> appOpsClass = appOps.getClass();
                // getMethod finds public methods only. If the overload is absent or the call
                // fails, the Throwable is caught and allowed stays true.
                Method check = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                int result = (int) check.invoke(
                        appOps,
                        OP_BG_START_ACTIVITY,
                        android.os.Process.myUid(),
                        context.getPackageName()
                );
                // Any mode other than MODE_ALLOWED, including MODE_IGNORED, MODE_ERRORED and
                // MODE_DEFAULT, gives false.
                allowed = (result == AppOpsManager.MODE_ALLOWED);
            } catch (Throwable ignore) {
                // 反射失败时放通
            }
            return allowed;
        }

        return true;
    }

    private static boolean checkVivoBackgroundPermission(Context context) {
        // Queries the provider for this package's row and reads its currentstate column. A missing
        // provider, no row, a missing column or any exception all give true; only a row with a
        // present non-zero value gives false. The finally block closes the cursor on every path,
        // including the return from inside try.
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(
                    "content://com.vivo.permissionmanager.provider.permission/start_bg_activity"
            );
            cursor = context.getContentResolver().query(
                    uri, null, "pkgname = ?",
                    new String[]{context.getPackageName()}, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("currentstate");
                if (index >= 0) {
                    // 0 = 允许；其他 = 禁止
                    return cursor.getInt(index) == 0;
                }
            }
        } catch (Throwable ignore) {
            // 异常时一律放通
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return true;
    }

    private void checkGpsEnabled(Result result) {
        // True when either the GPS or the network location provider is switched on. No permission
        // is checked here.
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnable =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        result.success(gpsEnable || networkEnable);
    }

    /**
     * The per-GL-context frame processor. It is created in onGLContextCreated and released and
     * nulled in onGLContextDestory; onProcessVideoFrame uses it without a null check.
     */
    private YellowGuard yellowGuard;
    /**
     * Video file observers keyed by absolute path, so startVideoWatchers adds at most one observer
     * per file. The map is cleared by stopAllWatchers and disposeScreenRecord.
     */
    private final Map<String, FileObserver> watchers = new HashMap<>();
    /**
     * Blur parameters sent by Dart. The initial 1, 16 and 16.0f are also what turning the blur
     * state off restores.
     */
    private int blurCount = 1;
    private int blurRadius = 16;
    private float blurSigma = 16.0f;

    /**
     * Builds a texture-based local frame listener and registers it on the shared TRTC instance;
     * return code 0 is logged as success and any other code as failure. The three callbacks share
     * plugin fields: the GL callbacks create and tear down yellowGuard, blackFallback, the
     * pusher's GL state and the capture manager, and onProcessVideoFrame uses them for every
     * frame.
     */
    private void initRtcVideoListener() {
        // Define the listener for local video capture.
        TRTCCloudListener.TRTCVideoFrameListener videoFrameListener =
                new TRTCCloudListener.TRTCVideoFrameListener() {
                    // Creates or attaches the per-context objects. capture is null after an
                    // earlier destroy, so on later contexts only the pusher attaches. An existing
                    // yellowGuard is reused, and its blur params are set to 4, 14 and 8.0f with
                    // detect rate 30, not to the values Dart last sent, until selfRTCYellowState
                    // runs again. endSection is in finally so the trace section closes even when a
                    // step throws.
                    @Override
                    public void onGLContextCreated() {
                        Trace.beginSection("GL.onCreated");
                        try {
                            Log.i("dingDang", "tex onGLContextCreated: " + EGL14.eglGetCurrentContext());
                            Log.i("PERF_MON", "GL_CREATED t=" + System.currentTimeMillis());
                            NativeLogger.INSTANCE.info(
                                    "onGLContextCreated",
                                    "GL上下文创建成功, EGL=" + EGL14.eglGetCurrentContext()
                            );
                            Analytics.log("gl_event", Analytics.Params.of("name", "onGLContextCreated", "egl", String.valueOf(EGL14.eglGetCurrentContext())));

                            if (pusher != null) {
                                pusher.markGlEvent("onGLContextCreated");
                                pusher.attachGl(activity.getApplicationContext());
                            }

                            if (capture != null) {
                                capture.attachGl();
                            }

                            if (yellowGuard == null) {
                                yellowGuard = new YellowGuard(activity.getApplicationContext());
                                NativeLogger.INSTANCE.info("onGLContextCreated", "YellowGuardProcessor创建成功");
                            }

                            yellowGuard.setBlurParams(4, 14, 8.0f);

                            yellowGuard.setDetectRate(30);
                        } finally {
                            Trace.endSection();
                        }
                    }


                    // Releases the guard and black fallback, detaches the pusher's GL state, then
                    // releases the capture manager and nulls it, so later frames and one-shot
                    // requests use the pusher. releaseGlBuffers and RenderUtil.release run last,
                    // and any failure of the latter is ignored. frameCounter is reset to 0.
                    @Override
                    public void onGLContextDestory() {
                        Trace.beginSection("GL.onDestroy");
                        try {
                            Log.i("dingDang", "本地帧销毁回调: " + EGL14.eglGetCurrentContext());
                            Log.i("PERF_MON", "GL_DESTROY t=" + System.currentTimeMillis());
                            NativeLogger.INSTANCE.info("onGLContextDestory", "GL上下文销毁, EGL=" + EGL14.eglGetCurrentContext());
                            Analytics.log("gl_event", Analytics.Params.of("name", "onGLContextDestroy", "egl", String.valueOf(EGL14.eglGetCurrentContext())));
                            frameCounter = 0;

                            // 释放处理器
                            if (yellowGuard != null) {
                                yellowGuard.release();
                                yellowGuard = null;
                            }

                            // 释放黑帧资源
                            if (blackFallback != null) {
                                blackFallback.release();
                                blackFallback = null;
                            }

                            // 停止推流
                            if (pusher != null) {
                                pusher.markGlEvent("onGLContextDestory");
                                pusher.detachGl();
                            }

                            // 停止并释放抓帧调度器
                            if (capture != null) {
                                capture.release();
                                capture = null;
                            }

                            releaseGlBuffers();

                            try {
                                RenderUtil.release();
                            } catch (Throwable ignore) {
                            }
                            glReleased = false;
                        } finally {
                            Trace.endSection();
                        }
                    }


                    // 本地帧回调
                    @Override
                    public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst) {
                        // Per-frame path: resize the guard to the source size, process the source
                        // texture, swap in a black frame when needed, hand the output to the async
                        // capture manager or else the pusher, then give dst the output texture id.
                        // It relies on onGLContextCreated having created yellowGuard before the
                        // first frame. Timing in milliseconds goes to Analytics on every frame.
                        long host0 = System.nanoTime();

                        // 1取输入尺寸
                        final int width = src.width;
                        final int height = src.height;

                        long gpu0 = System.nanoTime();
                        // 2同步输入尺寸
                        yellowGuard.resize(width, height);

                        // 3调用 YellowGuardProcessor 处理纹理
                        int outTex = yellowGuard.process(src.texture.textureId, width, height, blurEnabled);
                        long gpu1 = System.nanoTime();
                        // A nanosecond difference divided by 1e6 gives fractional milliseconds;
                        // for example, 2500000 ns is 2.5 ms.
                        double gpuMs = (gpu1 - gpu0) / 1_000_000.0;

                        // An output texture id of 0 means the processor produced nothing. A black
                        // frame of the same size is sent in its place, so raw input never goes
                        // out. The same is sent while Dart asks for black output.
                        if (outTex == 0 || blackOutput) {
                            NativeLogger.INSTANCE.warn(
                                    "onProcessVideoFrame",
                                    "输出纹理为0，使用黑屏兜底，尺寸: " + width + "x" + height
                            );
                            if (blackFallback == null) {
                                blackFallback = new BlackFallback();
                            }
                            // ensureSize receives the current frame size each time, so the black
                            // texture always matches the input's dimensions, even when the
                            // resolution changes between frames.
                            blackFallback.ensureSize(width, height);
                            long t0 = System.nanoTime();
                            outTex = blackFallback.drawBlack();
                            double dt = (System.nanoTime() - t0) / 1_000_000.0;
                            Analytics.log("black", Analytics.Params.of("dt_ms", dt, "w", width, "h", height));
                        } else {
                            Analytics.log("blur", Analytics.Params.of("dt_ms", gpuMs, "w", width, "h", height));
                        }

                        // 4推流/抓帧
                        if (capture != null && capture.isAsync()) {
                            capture.captureFrame(outTex, width, height);
                        } else if (pusher != null) {
                            final long t0 = System.nanoTime();
                            pusher.pushFrame(outTex, width, height);
                            final long pushMs = (System.nanoTime() - t0) / 1_000_000L;
                            if (pushMs > 30) {
                                NativeLogger.INSTANCE.warn("onProcessVideoFrame", "抓帧耗时过长: " + pushMs + "ms，可能影响推流，尺寸: " + width + "x" + height);
                            }
                        }

                        // 5回填 dst
                        dst.texture.textureId = outTex;

                        long host1 = System.nanoTime();
                        double hostMs = (host1 - host0) / 1_000_000.0;
                        Analytics.log("cap_push", Analytics.Params.of("tot_ms", hostMs, "w", width, "h", height));

                        return 0;
                    }

                }; // listener end

        // Pixel format Texture_2D with buffer type TEXTURE makes frames arrive as GL texture ids,
        // which is why the processors read src.texture.textureId and dst is filled with a texture
        // id.
        final int code = TRTCCloud
                .sharedInstance(activity)
                .setLocalVideoProcessListener(
                        TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                        TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                        videoFrameListener
                );
        if (code == 0) {
            NativeLogger.INSTANCE.info("initFu2Rtc", "RTC视频处理监听器设置成功");
        } else {
            NativeLogger.INSTANCE.warn("initFu2Rtc", "RTC视频处理监听器设置失败, code=" + code);
        }
    }

    /**
     * The application context from the engine binding. It is used for most system services and for
     * starting activities, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    private StreamConfig streamConfig;
    private Pusher pusher;
    /**
     * Null after the first GL context destroy, and not rebuilt in this class, so the checks that
     * use it fall back to the pusher.
     */
    private CaptureManager capture;
    private boolean blurEnabled = false;
    private boolean glReleased = false;

    public void openFaceVerify(MethodCall call, final Result callback) {
        Log.d("dingDang", "openCloudFaceService");

        // Packs the Dart arguments into the SDK's input data in GRADE mode, with the zh_cn
        // language, white colour mode, video upload on and voice off. After login succeeds, the
        // verify screen starts on the activity. Each final outcome answers Dart once with a map of
        // result, msg and data, where data holds orderNo plus similarity, the image string or
        // errorMsg. The SDK is released after every final outcome.
        final Bundle data = new Bundle();
        final String orderNo = call.argument("orderNo");
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                call.argument("faceId"),
                orderNo,
                call.argument("appId"),
                call.argument("version"),
                call.argument("nonce"),
                call.argument("userId"),
                call.argument("sdkSign"),
                FaceVerifyStatus.Mode.GRADE,
                call.argument("licence")
        );

        data.putSerializable("inputData", inputData);
        data.putString(
                "WBFaceVerifyLanguage",
                "WBFaceVerifyLanguage_zh_cn"
        );
        data.putString("colorMode", "white");
        data.putBoolean("videoUpload", true);
        data.putBoolean("playVoice", false);
        data.putString("compareType", "idCard");

        Log.d("dingDang", "WbCloudFaceVerifySdk initSdk");
        WbCloudFaceVerifySdk.getInstance().initSdk(
                activity,
                data,
                new WbCloudFaceVerifyLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        Log.i("dingDang", "onLoginSuccess");
                        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(
                                activity,
                                new WbCloudFaceVerifyResultListener() {
                                    @Override
                                    public void onFinish(WbFaceVerifyResult result) {
                                        if (result != null) {
                                            if (result.isSuccess()) {
                                                Log.d(
                                                        "dingDang",
                                                        "刷脸成功! " +
                                                                "liveRate=" + result.getLiveRate() +
                                                                "; similarity=" + result.getSimilarity()
                                                );
                                                final Map<String, Object> resultMap =
                                                        new HashMap<>();
                                                resultMap.put("result", true);
                                                resultMap.put("msg", "比对成功");
                                                final Map<String, Object> dataMap = new HashMap<>();
                                                dataMap.put("orderNo", orderNo);
                                                dataMap.put("similarity", result.getSimilarity());
                                                dataMap.put(
                                                        "userImageString",
                                                        result.getUserImageString()
                                                );
                                                // Only the success map carries sus; failure maps
                                                // carry errorMsg instead.
                                                dataMap.put("sus", 1);
                                                resultMap.put("data", dataMap);
                                                callback.success(resultMap);
                                            } else {
                                                WbFaceError error = result.getError();
                                                if (error != null) {
                                                    Log.d(
                                                            "dingDang",
                                                            "刷脸失败！" + "domain=" +
                                                                    error.getDomain() +
                                                                    " ;result= " + error.getCode() +
                                                                    " ;desc=" + error.getDesc() +
                                                                    ";reason=" + error.getReason()
                                                    );
                                                    // A compare-server error adds one more log line with
                                                    // live rate and similarity; the reply is the same as
                                                    // for any other error domain.
                                                    if (error.getDomain().equals(
                                                            "WBFaceErrorDomainCompareServer"
                                                    )) {
                                                        Log.d(
                                                                "dingDang", "对比失败，" +
                                                                        "liveRate=" +
                                                                        result.getLiveRate() +
                                                                        "; similarity=" +
                                                                        result.getSimilarity()
                                                        );
                                                    }
                                                    final Map<String, Object> resultMap =
                                                            new HashMap<>();
                                                    resultMap.put("result", false);
                                                    resultMap.put("msg", "认证失败");
                                                    final Map<String, Object> dataMap =
                                                            new HashMap<>();
                                                    dataMap.put("orderNo", orderNo);
                                                    dataMap.put(
                                                            "similarity",
                                                            result.getSimilarity()
                                                    );
                                                    dataMap.put(
                                                            "userImageString",
                                                            result.getUserImageString()
                                                    );
                                                    dataMap.put("errorMsg", error.getDesc());
                                                    resultMap.put("data", dataMap);
                                                    callback.success(resultMap);
                                                } else {
                                                    Log.e("dingDang", "sdk返回error为空！");
                                                    final Map<String, Object> resultMap =
                                                            new HashMap<>();
                                                    resultMap.put("result", false);
                                                    resultMap.put("msg", "认证失败");
                                                    final Map<String, Object> dataMap =
                                                            new HashMap<>();
                                                    dataMap.put("orderNo", orderNo);
                                                    dataMap.put(
                                                            "similarity",
                                                            result.getSimilarity()
                                                    );
                                                    dataMap.put("errorMsg", "sdk返回error为空！");
                                                    resultMap.put("data", dataMap);
                                                    callback.success(resultMap);
                                                }
                                            }
                                        } else {
                                            Log.e("dingDang", "sdk返回结果为空！");
                                            final Map<String, Object> resultMap = new HashMap<>();
                                            resultMap.put("result", false);
                                            resultMap.put("msg", "认证失败");
                                            final Map<String, Object> dataMap = new HashMap<>();
                                            dataMap.put("orderNo", orderNo);
                                            dataMap.put("errorMsg", "sdk返回结果为空！");
                                            resultMap.put("data", dataMap);
                                            callback.success(resultMap);
                                        }
                                        WbCloudFaceVerifySdk.getInstance().release();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        Log.i("dingDang", "onLoginFailed!");
                        if (error != null) {
                            Log.d(
                                    "dingDang",
                                    "登录失败！" +
                                            "domain=" + error.getDomain() +
                                            " ;result= " + error.getCode() +
                                            " ;desc=" + error.getDesc() +
                                            ";reason=" + error.getReason()
                            );
                            // A params-domain error is reported as wrong input; every other domain
                            // is reported as a login failure. Both use the same result and msg
                            // values.
                            if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                                final Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("result", false);
                                resultMap.put("msg", "认证失败");
                                final Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("orderNo", orderNo);
                                dataMap.put("errorMsg", "传入参数有误！");
                                resultMap.put("data", dataMap);
                                callback.success(resultMap);
                            } else {
                                final Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("result", false);
                                resultMap.put("msg", "认证失败");
                                final Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("orderNo", orderNo);
                                dataMap.put("errorMsg", "登录刷脸sdk失败！");
                                resultMap.put("data", dataMap);
                                callback.success(resultMap);
                            }
                        } else {
                            final Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("result", false);
                            resultMap.put("msg", "认证失败");
                            final Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("orderNo", orderNo);
                            dataMap.put("errorMsg", "sdk返回error为空！");
                            resultMap.put("data", dataMap);
                            callback.success(resultMap);
                            Log.e("dingDang", "sdk返回error为空！");
                        }
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                }
        );

    }

    /**
     * Used on API 34 and above, where no file path is available, so the current time in
     * milliseconds is sent as the string argument instead of a path.
     */
    private static void sendScreenshotEvent() {
        methodChannel.invokeMethod("screenshot", "" + System.currentTimeMillis());
    }

    /**
     * The three public folders watched for screenshots and recordings. Each path ends with a
     * separator so observers can append a bare file name. The paths are computed once, when the
     * enum is first loaded.
     */
    public enum ScreenPath {

        DCIMSAMSUNG(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
        ) + File.separator + "Screen recordings" + File.separator),
        DCIM(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
        ) + File.separator + "Screenshots" + File.separator),
        PICTURES(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
        ) + File.separator + "Screenshots" + File.separator);

        private final String path;

        ScreenPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

    }

    private void launchBrowser(MethodCall call, Result result) {
        // Opens url in a browser chosen in steps. Resolvers whose lower-cased label contains one
        // of the three listed words are kept. The first of these whose package matches a goodKey
        // is picked; failing that, the first one left after dropping packages that match a badKey.
        // If none is left, no package is set and the system chooses. Keys arrive comma-separated
        // and are not trimmed, so " uc" keeps its space.
        String url = call.argument("url");
        String goodKey = call.argument("goodKey");
        String badKey = call.argument("badKey");
        List<String> goodKeyList = new ArrayList<>();
        List<String> badKeyList = new ArrayList<>();
        if (goodKey != null && !goodKey.isEmpty()) {
            goodKeyList.addAll(Arrays.asList(goodKey.split(",")));
        }
        if (badKey != null && !badKey.isEmpty()) {
            badKeyList.addAll(Arrays.asList(badKey.split(",")));
        }
        // A null url is answered with result false before any intent is built; an empty url string
        // is not caught here.
        if (url == null) {
            final Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("result", false);
            errorMap.put("reason", "url未传值");
            result.success(errorMap);
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        final PackageManager pm = context.getPackageManager();
        // MATCH_ALL lists every matching activity, not only default ones, so browsers that are not
        // the default still take part in the choice.
        final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                intent, PackageManager.MATCH_ALL
        );
        List<ResolveInfo> browserInfoList = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            final String applicationName = resolveInfo.loadLabel(pm).toString().toLowerCase();
            if (!applicationName.contains("浏览器") &&
                    !applicationName.contains("edge") &&
                    !applicationName.contains("chrome")
            ) {
                continue;
            }
            browserInfoList.add(resolveInfo);
        }
        String browserPackage = "";
        if (!browserInfoList.isEmpty()) {
            browserPackage = findBrowserPackage(browserInfoList, goodKeyList);
            if (!browserPackage.isEmpty()) {
                intent.setPackage(browserPackage);
            } else {
                // temp is a copy, so entries can be removed from it while the original list is
                // being iterated; removal is by object identity.
                List<ResolveInfo> temp = new ArrayList<>(browserInfoList);
                for (ResolveInfo info : browserInfoList) {
                    final String packageName = info.activityInfo.packageName;
                    for (String item : badKeyList) {
                        if (packageName.contains(item)) {
                            temp.remove(info);
                        }
                    }
                }
                if (!temp.isEmpty()) {
                    browserPackage = temp.get(0).activityInfo.packageName;
                    intent.setPackage(browserPackage);
                }
            }
        }
        // The reply's package is the one set on the intent, or null when the system was left to
        // choose. A failing startActivity is reported with result false and the exception text.
        try {
            context.startActivity(intent);
            final Map<String, Object> successMap = new HashMap<>();
            successMap.put("result", true);
            successMap.put("reason", "");
            successMap.put("package", intent.getPackage());
            result.success(successMap);
        } catch (Exception e) {
            final Map<String, Object> failedMap = new HashMap<>();
            failedMap.put("result", false);
            failedMap.put("reason", "拉起浏览器异常: " + e.getLocalizedMessage());
            result.success(failedMap);
        }
    }

    /** Stops every screenshot observer that watchScreenRecordStatus started. */
    private void stopScreenObservers() {
        for (FileObserver observer : screenObservers) {
            observer.stopWatching();
        }
        screenObservers.clear();
    }

    /**
     * Network callbacks arrive on a system thread and are posted to the main thread before the
     * channel is used. Each call registers a new callback and stores it in networkCallback, after
     * unregistering the one from an earlier call.
     */
    private void registerNetworkCallback() {
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback =
                new NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportNetworkState();
                            }
                        });
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportNoNetwork();
                            }
                        });
                    }
                };
        // Only networks with the INTERNET capability are tracked. onLost sends state 0 at once
        // without looking at the active network, while onAvailable reports the active network's
        // type.
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(),
                networkCallback
        );
    }

    private void reportNetworkState() {
        // Maps the active network type to 2 for Wi-Fi, 1 for mobile and 0 for any other type. With
        // no active network, nothing is sent.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            int networkType = activeNetwork.getType();
            int state;
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                state = 2;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                state = 1;
            } else {
                state = 0;
            }
            final Map<String, Object> map = new HashMap<>();
            map.put("netWorkState", state);
            methodChannel.invokeMethod("networkMonitor", map);
        }
    }

    /**
     * Static because it needs only the static channel. It sends the same key as reportNetworkState
     * with state 0.
     */
    private static void reportNoNetwork() {
        final Map<String, Object> map = new HashMap<>();
        map.put("netWorkState", 0);
        methodChannel.invokeMethod("networkMonitor", map);
    }

    private void postScreenshotEvent() {
        // 在主线程发送通知
        mainHandler.post(NativeChannelPlugin::sendScreenshotEvent);
    }

    void updateRecordingState(boolean isRecording) {
        // Posts only when isRecording differs from the stored state. recording changes inside the
        // posted task, so calls made before that task runs still compare against the older value.
        if (recording != isRecording) {
            // 确保在主线程处理回调
            new Handler(Looper.getMainLooper()).post(() -> {
                sendScreenRecordEvent(isRecording);
            });
        }
    }

    private void sendScreenRecordEvent(boolean isRecording) {
        recording = isRecording;
        // 使用MethodChannel发送数据
        methodChannel.invokeMethod("screenrecord", isRecording);
    }

    /**
     * For each screen folder, takes the newest regular file. When its MIME type is video and it is
     * not watched yet, a FileObserver on that file is added and started, built from a File from
     * API 29 and from a path below that. Existing watchers keep running, so a repeat call only
     * adds watchers for new newest files.
     */
    private void startVideoWatchers() {
        // 截屏/录屏目录
        List<String> videoPaths = new ArrayList<>();
        for (ScreenPath path : ScreenPath.values()) {
            videoPaths.add(path.getPath());
        }

        // 初始化视频文件监听
        for (int i = 0; i < videoPaths.size(); i++) {
            String path = videoPaths.get(i);
            File latestFile = findLatestFile(path);
            if (latestFile != null) {
                String mime = getMimeType(latestFile.getPath());
                if (mime != null && mime.contains("video") && !watchers.containsKey(latestFile.getPath())) {
                    watchers.put(
                            latestFile.getPath(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    ? new FileObserver(latestFile) {
                                        @Override
                                        public void onEvent(int event, @Nullable String path) {
                                            onVideoFileChanged(event, latestFile);
                                        }
                                    }
                                    : new FileObserver(latestFile.getPath()) {
                                        @Override
                                        public void onEvent(int event, @Nullable String path) {
                                            onVideoFileChanged(event, latestFile);
                                        }
                                    }
                    );

                    FileObserver fo = watchers.get(latestFile.getPath());
                    if (fo != null) {
                        fo.startWatching();
                    }
                }
            }
        }
    }

    // 停止所有视频监听
    private void stopAllWatchers() {
        // Clearing the map lets startVideoWatchers watch the same files again. A pending debounce
        // task then finds its path missing and sends nothing.
        for (Map.Entry<String, FileObserver> entry : watchers.entrySet()) {
            entry.getValue().stopWatching();
        }
        watchers.clear();
        updateRecordingState(false);
    }

    // 视频文件变更统一处理
    private void onVideoFileChanged(int event, File latestFile) {
        // When the file is larger than lastFileSize, any pending check is cancelled and the state
        // becomes whether this event was MODIFY. If no check is pending, one is scheduled 1500 ms
        // later. For example, a MODIFY at 200 bytes sends true and schedules a check holding 200;
        // if no larger size arrives, lastFileSize is still 200 when it fires and false is sent.
        // The task runs on the Timer's thread, and updateRecordingState moves the channel call to
        // the main thread.
        final long currentSize = latestFile.length();
        if (currentSize > lastFileSize) {
            if (debounceTimer != null) {
                try {
                    debounceTimer.cancel();
                    debounceTimer = null;
                } catch (Exception e) {
                }
            }
            updateRecordingState(event == FileObserver.MODIFY);
            lastFileSize = latestFile.length();

        }

        if (debounceTimer == null) {
            debounceTimer = new Timer();
            debounceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 避免 map 中已经移除
                    if (watchers.containsKey(latestFile.getPath())) {
                        updateRecordingState(currentSize != lastFileSize);
                    }
                }
            }, 1500);
        }
    }

    private void releaseGlBuffers() {
        // Must run with the owning GL context current. Each id is deleted only when non-zero, then
        // ids and sizes are zeroed, so a second call makes no GL calls.
        final int[] ids = new int[1];
        if (framebufferId != 0) {
            ids[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, ids, 0);
            framebufferId = 0;
        }
        if (textureId != 0) {
            ids[0] = textureId;
            GLES20.glDeleteTextures(1, ids, 0);
            textureId = 0;
        }
        textureWidth = textureHeight = 0;
    }


    /// 获取当前定位
    private void getLocation(Result result) {
        // Replies code 0 when both providers are off or when no enabled provider has a last known
        // fix. Otherwise it replies code 1 with the latitude and longitude of the most accurate
        // cached fix. No new fix is requested, so the position can be old. getLastKnownLocation
        // throws SecurityException without location permission.
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnable && !networkEnabled) {
            Map<String, Object> failed = new HashMap<>();
            failed.put("code", 0);
            failed.put("message", "定位服务未开启");
            result.success(failed);
        } else {
            List<String> providers = locationManager.getProviders(true);
            Location location = null;
            for (String provider : providers) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                // A lower getAccuracy value means a tighter fix. For example, GPS at 50 m and
                // network at 20 m pick the network fix. A null first result is replaced by the
                // next non-null one.
                if (location == null || (lastKnown != null && location.getAccuracy() > lastKnown.getAccuracy())) {
                    location = lastKnown;
                }
            }
            if (location == null) {
                Map<String, Object> failed = new HashMap<>();
                failed.put("code", 0);
                failed.put("message", "获取定位失败");
                result.success(failed);
            } else {
                Map<String, Object> succeed = new HashMap<>();
                succeed.put("code", 1);
                succeed.put("message", "succeed");
                succeed.put("latitude", location.getLatitude());
                succeed.put("longitude", location.getLongitude());
                result.success(succeed);
            }
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Detaches the frame listener when an activity is known, ignoring any failure. Then it
        // releases the logger, removes the method handler and unregisters the network callback if
        // one exists; connectivityManager is always set whenever networkCallback is.
        try {
            Activity act = activity;
            if (act != null) {
                TRTCCloud.sharedInstance(act).setLocalVideoProcessListener(
                        TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                        TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE,
                        null
                );
            }
        } catch (Throwable ignore) {
        }
        NativeLogger.INSTANCE.release();
        methodChannel.setMethodCallHandler(null);
        // 注销网络回调
        NetworkCallback nc = networkCallback;
        if (nc != null) {
            connectivityManager.unregisterNetworkCallback(nc);
        }
    }

}
