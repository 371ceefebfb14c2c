/*
 * Implements the launch splash screen: it records launch analytics, adds a launcher shortcut once
 * per app version, and then logs in on a background thread through AsyncLoader. On success, the
 * loader fills the shared UserInfo, writes four login blobs to cache files through save() so that
 * get() can read them back, and loads two ad lists into the fields info, splashAD and
 * splashAdInfo. Those fields are written in doInBackground and read on the UI thread once
 * onPostExecute calls loginSucessLogic. That method checks free storage, may show a cached splash
 * ad for four seconds, and then doAfterADShow opens AnimationActivity or HomeFragmentActivity. A
 * failed login opens LocalZineActivity instead.
 */
package viva.reader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import viva.android.ad.AdInfo;
import viva.android.ad.AdLoader;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.activity.LocalZineActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.LoginHandler;
import viva.reader.fragments.AnimationActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.UserInfo;
import viva.reader.net.YoucanClient;
import viva.reader.shelf.LocalZineHelper;
import viva.reader.system.ODPManager;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.SharedPrefHelper;
import viva.reader.system.ZineCoverHelper;
import viva.reader.tasks.SubmitOdpClickTask;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.util.SharedPreferencesUtil;
import viva.util.CacheObjectInputStream;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

public class SplashActivity extends BaseFragmentActivity {
    private static final String TAG = SplashActivity.class.getName();
    /**
     * Prefix for cache file names shared by save() and get(). It is appended directly to the cache
     * directory path with no separator added, so save("menu", x) writes to that path followed by
     * "login_info_menu".
     */
    public static final String LOGIN_INFO = "login_info_";
    private String bigAdURL;
    /**
     * First ad whose position is 9 in the first ad list, or null if none matched or loading threw.
     * It is passed on as the "home_ad_info" extra to whichever activity opens next.
     */
    private AdInfo info;
    /**
     * Set from the position-9 ad and then overwritten by the splash ad id if a splash ad with a
     * picture is found.
     */
    private String adid;
    private ImageView iv_360Logo;
    private String marketLogo;
    /**
     * The splash ad's pic1280_720 value. It is used both as the lookup key for the cached image
     * file and as the "splash_ad_url" extra.
     */
    private String splashAD;
    /**
     * First ad whose position is 10 in the loading-ad list. Its overdue field decides whether the
     * splash image is shown.
     */
    private AdInfo splashAdInfo;
    public static final String USER_PROPERTY = "isnewuser";
    public static final String first_tip = "first_tip_int";
    /**
     * Written only on the non-ODP path of doAfterADShow, so it stays false when the activity was
     * opened by the ODP action. onStop reports it as the "firsttime" value.
     */
    private boolean isNewVersion;
    private String CMCC_KEY_TIP = "cmcc_tip_key";

    private Handler handler = new Handler();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        initLogo();

        createShortCut();
        logAppInfo();

        // For the ODP action, an item click is submitted only when the item id is non-empty.
        // doAfterADShow checks the same action again and forwards the incoming intent to the home
        // screen.
        String action = getIntent().getAction();
        if (action != null && action.equals("viva.intent.action.odp_view")) {
            String itemId = getIntent().getStringExtra("key_odp_item_id");
            if (!TextUtils.isEmpty(itemId)) {
                new SubmitOdpClickTask().executeParallel(itemId);
            }
        }

        // Categories are null when the launching intent has none, so the null check comes before
        // contains.
        Set<String> categories = getIntent().getCategories();
        if (categories != null && categories.contains("android.intent.category.LAUNCHER")) {
            //点击应用图标进入开屏页
            JsonBean bean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01300008", null, null, "0101");
            JsonUtil.JsonToString(bean, this);
        }

        // ODP setup runs before the login task is started.
        ODPManager.initODP(this);
        // From API 11 on, plain execute() runs tasks one at a time. The thread pool keeps login
        // from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11) {
            new AsyncLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncLoader().execute();
        }

    }

    /**
     * 初始化logo
     */
    private void initLogo() {
        // The logo view is looked up here so that hideLogo can later act on the same reference.
        iv_360Logo = (ImageView) findViewById(R.id.logo_360);
        // 设置显示
        if (VIVAApplication.sChannel.equals(ProductConfiguration.CHANNEL_360)) {
            iv_360Logo.setVisibility(View.VISIBLE);
        }
    }

    private void hideLogo() {
        if (iv_360Logo != null) {
            iv_360Logo.setVisibility(View.GONE);
        }
    }

    /**
     * 打印应用信息
     */
    private void logAppInfo() {
        // Both lines log at error level, so they appear even when lower log levels are filtered
        // out.
        Log.e("versioninfo", "versionname:" + ProductConfiguration.CURRENT_VERSION);
        String sChannel = VIVAApplication.sChannel;
        String sVersion = VIVAApplication.getInstance().getAppVerison();
        int sVersionCode = VIVAApplication.getInstance().getAppVerisonCode();
        String sJPUSH_APPKEY = VIVAApplication.sJPUSH_APPKEY;
        Log.e(TAG, "sChannel=" + sChannel + ";sVersion=" + sVersion + ";sVersionCode=" + sVersionCode + ";sJPUSH_APPKEY=" + sJPUSH_APPKEY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JsonUtil.ReportPageEnter(getPageID(), null, "", "", this, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is sent as the string "true" or "false", not as a boolean.
        JsonBeanExtra jExtra = new JsonBeanExtra();
        if (isNewVersion) {
            jExtra.setFirsttime("true");
        } else {
            jExtra.setFirsttime("false");
        }
        JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), this, TAG, jExtra);
    }

    /**
     * Returns true only when no version code has been stored yet; the stored value is raised
     * whenever it is below the installed code. Example: stored 0, current 25 returns true and
     * stores 25. The next launch, with 25 stored and current 25, returns false. After an upgrade
     * to 26, it returns false and stores 26. If the version lookup fails, cCode stays 0 and
     * nothing is stored, so every launch returns true.
     */
    private boolean checkNewVersionFirstStart() {
        boolean isNewVersion = false;
        SharedPreferences pref = getSharedPreferences(first_tip, 0);
        int spCode = pref.getInt("first_tip_new", 0);
        int cCode = 0;
        try {
            cCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (spCode == 0) {
            isNewVersion = true;
        }
        if (spCode < cCode)
            pref.edit().putInt("first_tip_new", cCode).commit();

        return isNewVersion;
    }

    /**
     * 创建快捷方式
     */
    private void createShortCut() {
        System.out.println("createShortCut");

        // Uses the same preferences file as the first_tip constant, with a separate "shortcut"
        // key. Both branches below do the same thing, so a shortcut is added on the first run and
        // again after each version upgrade. If the version lookup failed, 0 is stored and the
        // shortcut is added again on the next launch.
        SharedPreferences pref = getSharedPreferences("first_tip_int", 0);
        int spCode = pref.getInt("shortcut", 0);
        int cCode = 0;
        try {
            cCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        System.out.println("spCode == " + spCode + " , cCode == " + cCode);
        if (spCode == 0) {
            System.out.println("spCode == 0");
            addShortcut();
            pref.edit().putInt("shortcut", cCode).commit();
        } else if (spCode < cCode) {
            addShortcut();
            pref.edit().putInt("shortcut", cCode).commit();
        }

    }

    /**
     * Runs on the UI thread from onPostExecute after a successful login, so it can read the ad
     * fields that doInBackground filled.
     */
    private void loginSucessLogic() {

        // Below 20 MB free (see getAviableStorage), the activity shows a toast and closes without
        // opening any other screen.
        if (getAviableStorage() < 20) {
            Toast.makeText(SplashActivity.this, "手机存储空间不足,请释放内存!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The splash ad is shown only when the ad path is set, its image is already cached on
        // disk, and overdue, read as epoch milliseconds, is still in the future. An image
        // downloaded during this same login counts if the file exists by now.
        if (splashAD != null && new File(ZineCoverHelper.getImageFilePath(splashAD)).exists()
                && splashAdInfo != null && splashAdInfo.overdue != null
                && Long.parseLong(splashAdInfo.overdue) > System.currentTimeMillis()) {
            ImageView splashImage = (ImageView) findViewById(R.id.splash_ad);
            Bitmap splashBitmap = BitmapFactory.decodeFile(ZineCoverHelper.getImageFilePath(splashAD));
            if (splashBitmap != null) {
                splashImage.setVisibility(View.VISIBLE);
                splashImage.setImageBitmap(splashBitmap);
                // The ad stays on screen for 4000 ms. Navigation happens first, and the display is
                // then reported off the UI thread. That report still runs after finish() has been
                // called by doAfterADShow.
                splashImage.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doAfterADShow();
                        new AsyncTask<Integer, Void, Void>() {

                            @Override
                            protected Void doInBackground(Integer... params) {
                                YoucanClient.reportSplashAd(String.valueOf(splashAdInfo.id),
                                        ProductConfiguration.getUserInfo().user_id);
                                if (splashAdInfo.admonitor != null)
                                    YoucanClient.send(splashAdInfo.admonitor);
                                return null;
                            }
                        }.execute(0);

                    }
                }, 4000);
            } else {
                // The cached file could not be decoded, so it is deleted. The next login then
                // finds it missing and downloads it again in doInBackground.
                File adFile = new File(ZineCoverHelper.getImageFilePath(splashAD));
                if (adFile != null && adFile.exists())
                    adFile.delete();
                doAfterADShow();
            }

        } else {
            doAfterADShow();
        }


    }

    private void doAfterADShow() {
        // Records the login time, saves user id and session id under keys suffixed with the IMEI,
        // and clears the new-user flag. The next AsyncLoader run reads that flag as false and
        // passes it to login4.
        long loginTime = System.currentTimeMillis();
        VIVAApplication app = (VIVAApplication) getApplication();
        app.getUserBehaviour().setLastLoginTime(loginTime);

        UserInfo user = ProductConfiguration.getUserInfo();
        SharedPrefHelper.putString(SplashActivity.this, "user_" + user.IMEI, user.user_id);
        SharedPrefHelper.putString(getApplicationContext(), "sessionid_" + user.IMEI,
                user.session_id);
        SharedPreferences sp = getSharedPreferences(USER_PROPERTY, 0);
        Editor spe = sp.edit();
        spe.putBoolean(USER_PROPERTY, false).commit();

        Intent destIntent;
        Intent originIntent = getIntent();
        String originAction = originIntent.getAction();
        if (originAction != null && originAction.equals("viva.intent.action.odp_view")) {
            // The incoming ODP intent is reused, so its extras reach the home screen. setClass
            // below retargets it to HomeFragmentActivity.
            destIntent = originIntent;
        } else {

            isNewVersion = checkNewVersionFirstStart();
            // When SharedPreferencesUtil.isShowSplash is true, AnimationActivity opens instead of
            // the home screen and also receives the position-9 ad; this method returns early.
            boolean isFirst = SharedPreferencesUtil.isShowSplash(SplashActivity.this);
            System.out.println("isFirst ========================= "+isFirst);
            if (isFirst) {
                Intent intentTip = new Intent(SplashActivity.this, AnimationActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("home_ad_info", info);
                intentTip.putExtras(b);
                startActivity(intentTip);
                finish();
                return;
            }
            destIntent = new Intent();

            // Splash ad extras are added only when a position-10 ad was found, even if its image
            // was not shown.
            if (splashAdInfo != null) {
                destIntent.putExtra("splash_ad_url", splashAD);
                destIntent.putExtra("splash_ad_id", splashAdInfo.id);
            }
        }

        destIntent.setClass(SplashActivity.this, HomeFragmentActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeFragmentActivity instance in the
        // task.
        destIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putSerializable("home_ad_info", info);
        destIntent.putExtras(b);
        startActivity(destIntent);
        finish();
    }

    /**
     * Writes conten with Java serialization to the LOGIN_INFO-prefixed cache file, deleting any
     * older file first. Any failure, such as a non-serializable object or an I/O error, is only
     * logged, so callers never see an exception. A null object is written as a null reference, and
     * get() then returns null.
     */
    public void save(String name, Object conten) {
        File fileName = new File(ProductConfiguration.getPhoneCacheDirectoryPath() + LOGIN_INFO
                + name);

        try {
            if (!fileName.exists()) {
                fileName.createNewFile();
            } else {
                fileName.delete();
            }

            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(conten);
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "[save]", e);
        }

    }

    /**
     * Left empty so Back cannot leave the splash screen; onKeyDown and onKeyUp also consume the
     * Back key.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Confirm opens the system wireless
     * settings screen and cancel opens the local zine shelf; both then close this activity.
     */
    public void showApnDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.net_title));
        dialog.setMessage(getString(R.string.net_unline));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_button_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        startActivity(intent);
                        finish();
                    }
                });
        dialog.setNegativeButton(R.string.common_button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SplashActivity.this, LocalZineActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        dialog.create().show();
    }

    /**
     * The dialog cannot be cancelled. Confirm only closes this activity, while cancel opens the
     * local zine shelf first.
     */
    public void showQuitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.net_title));
        dialog.setMessage(getString(R.string.net_error));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.common_button_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dialog.setNegativeButton(R.string.common_button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SplashActivity.this, LocalZineActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        dialog.create().show();

    }

    /**
     * Shows a centered short toast rather than a dialog. The message depends on
     * YoucanClient.networkAble: R.string.disconnect when it returns true, R.string.net_unline
     * otherwise.
     */
    public void showUnonlineDlg() {
        if (YoucanClient.networkAble(this)) {
            Toast toast = Toast.makeText(this, R.string.disconnect, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(SplashActivity.this, R.string.net_unline,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * Returns the active network's type name, for example "WIFI" or "MOBILE". It falls back to
     * lowercase "wifi" when there is no active network, the name is empty, or reading it throws.
     * The result is sent to login4.
     */
    public static String getApnType(Context context) {
        String apntype = "wifi";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            try {
                String type = info.getTypeName();
                if (!TextUtils.isEmpty(type)) {
                    apntype = type;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apntype;
    }

    /**
     * Returns false only when the lower-cased type name contains one of the four listed
     * substrings. It returns true in every other case, including no active network or an
     * exception.
     */
    public static boolean WIFI3GNET(Context context) {
        boolean type = true;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            try {
                String apntype = info.getTypeName();
                if (!TextUtils.isEmpty(apntype)) {
                    if (apntype.toLowerCase().contains("cmnet")
                            || apntype.toLowerCase().contains("cmwap")
                            || apntype.toLowerCase().contains("ctnet")
                            || apntype.toLowerCase().contains("ctwap")) {
                        type = false;
                        return type;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return type;
    }

    /**
     * Returns false with failMsg left null when the response is empty or fails to parse;
     * onPostExecute then shows the network toast. failMsg is set when the server returns a result
     * message or no user id.
     */
    class AsyncLoader extends AsyncTask<Void, Void, Boolean> {
        private String failMsg;

        @Override
        protected Boolean doInBackground(Void... params) {
            // login
            //copy local zine first
            LocalZineHelper.getInstance().copyZineOldtoNewViva(getApplicationContext());

            SharedPreferences sp = getSharedPreferences(USER_PROPERTY, 0);
            // Defaults to true until doAfterADShow first stores false.
            boolean isNewV = sp.getBoolean(USER_PROPERTY, true);

            String loginXml = YoucanClient.login4(getApnType(SplashActivity.this), SplashActivity.this, isNewV);
            if (TextUtils.isEmpty(loginXml)) {
                return false;
            }
            LoginHandler handler = null;
            try {
                // A parse exception is logged and handler stays null, which the next check turns
                // into a failed login.
                handler = CommonUtils.parseXml(loginXml, LoginHandler.class);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());

            }
            if (handler == null) {
                return false;
            } else if (!TextUtils.isEmpty(handler.getResultMessage())) {
                failMsg = handler.getResultMessage();
                return false;
            } else if (handler.getUser_id() == null) {
                failMsg = "用户ID为空";
                return false;
            } else {

                // These are set on the shared UserInfo object; doAfterADShow and the splash ad
                // report read it later.
                UserInfo user = ProductConfiguration.getUserInfo();
                user.user_id = handler.getUser_id();
                user.session_id = handler.getSession_id();

                SQLiteHelper.getInstance(SplashActivity.this).addSubscribeList(
                        handler.siList);
                // These four blobs are saved under fixed names, and the static get() reads each
                // one back by the same name.
                save("shareNew", LoginHandler.getShareInfo());
                save("menu", LoginHandler.getMenuInfo());
                save("config", LoginHandler.getConfigInfo());
                save("system", LoginHandler.getVersionInfo());

                AdLoader loader = new AdLoader();
                try {
                    loader.parserAdXml(loader.loadAdXML("", -1, 3 * 1000, 5 * 1000));
                    // The first position-9 ad is kept. Its image is downloaded only if no cached
                    // file exists for pic1, which lets a later launch show it from disk.
                    if (loader.getAdList() != null && loader.getAdList().size() > 0) {
                        for (AdInfo adinfo : loader.getAdList()) {
                            if (adinfo.position == 9) {
                                info = adinfo;
                                break;
                            }
                        }
                        if (info != null && info.pic1 != null) {
                            bigAdURL = info.pic1;
                            adid = String.valueOf(info.id);
                            if (!new File(ZineCoverHelper.getImageFilePath(info.pic1)).exists()) {
                                ZineCoverHelper.getAdImageFromServer(info.pic1,true);
                            }
                        }
                    }
                    // Uses a second loader for the loading-ad response. Any exception in either ad
                    // block is only printed, and login still returns true, with whatever ad fields
                    // were set before the throw.
                    AdLoader splashloader = new AdLoader();
                    splashloader.parserAdXml(YoucanClient.getLoadingAdFromServer(SplashActivity.this));
                    if (splashloader.getAdList() != null && splashloader.getAdList().size() > 0) {
                        for (AdInfo adinfo : splashloader.getAdList()) {
                            if (adinfo.position == 10) {
                                splashAdInfo = adinfo;
                                break;
                            }
                        }
                        if (splashAdInfo != null && splashAdInfo.pic1280_720 != null) {
                            splashAD = splashAdInfo.pic1280_720;
                            adid = String.valueOf(splashAdInfo.id);
                            if (!new File(ZineCoverHelper.getImageFilePath(splashAdInfo.pic1280_720)).exists()) {
                                ZineCoverHelper.getAdImageFromServer(splashAdInfo.pic1280_720,true);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }

        }

        @Override
        protected void onPostExecute(Boolean succ) {
            // On failure it shows a message, opens LocalZineActivity with CLEAR_TOP, hides the
            // logo and closes this activity.
            if (!succ) {
                if (failMsg != null) {
                    Toast toast = Toast.makeText(SplashActivity.this, failMsg, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    showUnonlineDlg();
                }
                Intent intent = new Intent(SplashActivity.this, LocalZineActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                hideLogo();
                finish();
            } else { // succ
                loginSucessLogic();
            }
        }

    }

    /**
     * Reads back an object written by save() under the same name. It returns null when the file
     * does not exist or reading fails; failures are logged.
     */
    public static Object get(String name) {
        Object object = null;
        File fileName = new File(ProductConfiguration.getPhoneCacheDirectoryPath() + LOGIN_INFO
                + name);
        if (fileName.exists()) {
            try {

                FileInputStream fis = new FileInputStream(fileName);
                try {
                    ObjectInputStream ois = new CacheObjectInputStream(fis);
                    object = ois.readObject();
                    ois.close();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "[getHomePageFromCache]", e);
            }
        }
        return object;
    }

    @Override
    public String getPageID() {
        // The same page id is used in the launcher-click report in onCreate and in the page enter
        // and leave reports.
        return "0101";
    }

    /**
     * 加载快捷方式
     */
    private void addShortcut() {
        // Asks the launcher through a broadcast to install a shortcut carrying the app name and
        // icon. The "duplicate" extra is set to false, and the shortcut restarts this activity as
        // a launcher MAIN entry with NEW_TASK and RESET_TASK_IF_NEEDED.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.viva);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        sendBroadcast(shortcut);
    }

    /**
     * 判断是否存在 快捷方式
     */
    public static boolean hasShortcut(Context cx) {
        // The launcher favorites table is queried for a row whose title equals the app label. The
        // provider URI depends on whether SDK_INT is below 8.
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String uriStr;
        if (Build.VERSION.SDK_INT < 8) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);

        final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[]{title}, null);
        // A non-empty cursor returns true and an empty cursor returns false. A null cursor,
        // meaning no such provider answered, also counts as true.
        if (c != null && c.moveToFirst()) {
            c.close();
            return true;
        }

        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return false;
            }
            c.close();
            return true;
        }

        return true;

    }

    /**
     * Returns free megabytes on external storage when it is mounted, otherwise on the data
     * partition, using integer division. Example: 5000 free blocks of 4096 bytes is 20,480,000
     * bytes, which divides to 20000 KB and then 19 MB. That is below 20, so loginSucessLogic shows
     * the storage toast.
     */
    private int getAviableStorage() {
        String s;
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (externalStorageAvailable) {
            s = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else
            s = Environment.getDataDirectory().getAbsolutePath();

        StatFs sf = new StatFs(s);
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return (int) (availCount * blockSize / 1024 / 1024);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so neither the key events nor
        // onBackPressed can close the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
