/*
 * Installs a process-wide handler for uncaught exceptions. The handler shows the error message in
 * a toast, writes the stack trace to a log file in app-specific external storage, gathers the app
 * version and Build fields, and then kills the process after a pause. init must run with a context
 * before any crash, because the toast, the file path and the package lookup all use that context.
 * The handler that was installed earlier is called only for a null throwable.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private Map deviceInfo = new HashMap();

    // 格式化日期
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /** 保证只有一个实例 **/
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Saved before this handler replaces it, so that a null throwable can still be passed to
        // whatever handler was installed earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当程序中有未被捕获的异常，系统将会自动调用这个函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; if there is also no earlier
        // handler, that case falls to the else branch and ends the process.
        if (!handleException(ex) && defaultHandler != null) {
            // 未能自行处理异常时交给系统默认处理器
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 等待 3000毫秒后结束进程
            try {
                // The pause gives the separate toast thread time to display before the process is
                // killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            // 结束当前进程
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理：提示错误信息、保存日志并收集设备参数信息。
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        final String msg = ex.getLocalizedMessage();
        // The toast runs on a new thread that prepares its own Looper, since the crashing thread
        // may be any thread; Looper.loop keeps that thread alive until the process ends.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();

                Looper.loop();
            }
        }.start();
        // 收集错误信息并保存到本地日志
        saveCrashLog(ex);
        // 收集设备参数信息
        collectDeviceInfo(context);
        return true;
    }

    /**
     * 保存错误信息到日志
     */
    private String saveCrashLog(final Throwable ex) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause is logged, and its trace is appended again to the same writer, so the text
        // holds the main trace followed by one trace per cause.
        while (cause != null) {
            Log.i("CrashHandler", "cause:" + cause.toString() + "--");
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        Log.i("CrashHandler", "result:" + result);
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Names combine Application.tag, the formatted time and the millisecond timestamp, so
            // two crashes in the same second get different names unless they share a millisecond.
            String fileName = "crash-" + Application.tag + "-" + time + "-" + timestamp + ".log";
            String targetPath = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                targetPath = context.getExternalFilesDir("crash").getPath() + "/";
                File dir = new File(targetPath);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (dir.exists()) {
                    FileOutputStream fos = new FileOutputStream(targetPath + fileName);
                    fos.write(result.getBytes());
                    fos.close();
                }

            }
            // Returns the name even when external storage is not mounted and no file was written;
            // returns null only when writing throws.
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info",
                    e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build fields are static, so get(null) reads them; a field whose value is null
                // throws on toString, and the catch logs that before moving on to the next field.
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info",
                        e);
            }
        }
    }

}
