/*
 * Exposes two calls to the web layer through the Capacitor bridge. One lists installed apps that
 * have a launcher entry, and the other copies text to the system clipboard. The scan resolves
 * MAIN/LAUNCHER activities and drops the host app and packages whose names match system or
 * home-screen patterns. It keeps one row per package and returns rows shaped as login entries,
 * with empty url, username and password fields for the user to fill in.
 */
package com.quanevo.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@CapacitorPlugin(name = "AppScan")
public class AppScanPlugin extends Plugin {

    /** 通过 MAIN/LAUNCHER 查询已安装启动器应用，按包名去重并按名称排序 */
    @PluginMethod
    public void scanInstalledApps(PluginCall call) {
        PackageManager pm = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveList;
        // The ResolveInfoFlags overload exists from Android 13; older releases take plain int
        // flags, and both paths pass MATCH_ALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveList =
                pm.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL)
                );
        } else {
            resolveList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        }

        // Insertion-ordered map keyed by package name, so an app with several launcher activities
        // still yields a single row.
        Map<String, JSObject> byPkg = new LinkedHashMap<>();
        String ownPkg = getContext().getPackageName();

        for (ResolveInfo ri : resolveList) {
            if (ri.activityInfo == null) {
                continue;
            }
            String pkg = ri.activityInfo.packageName;
            if (pkg == null) {
                continue;
            }
            if (skipPackage(pkg, ownPkg)) {
                continue;
            }
            // The first activity seen for a package wins, and later activities of that package are
            // ignored along with their labels.
            if (byPkg.containsKey(pkg)) {
                continue;
            }

            // Prefers the application label over the activity label; a null label, or a blank one
            // such as "  " that trims to empty, falls back to the package name.
            CharSequence labelCs =
                ri.activityInfo.applicationInfo != null
                    ? pm.getApplicationLabel(ri.activityInfo.applicationInfo)
                    : ri.loadLabel(pm);
            String name =
                labelCs == null ? pkg : labelCs.toString().trim();
            if (name.isEmpty()) {
                name = pkg;
            }
            JSObject row = new JSObject();
            row.put("name", name);
            row.put("url", "");
            row.put("username", "");
            row.put("password", "");
            row.put("note", "扫描到已安装应用，请自行填写账号和密码。");
            byPkg.put(pkg, row);
        }

        List<JSObject> list = new ArrayList<>(byPkg.values());
        // Case-insensitive, so "alpha" sorts before "Beta"; names equal ignoring case keep map
        // order because List.sort is stable.
        list.sort(Comparator.comparing(o -> o.getString("name", ""), String.CASE_INSENSITIVE_ORDER));

        JSArray arr = new JSArray();
        for (JSObject o : list) {
            arr.put(o);
        }
        JSObject out = new JSObject();
        out.put("logins", arr);
        // An empty scan still resolves, with an empty logins array.
        call.resolve(out);
    }

    @PluginMethod
    public void copyText(PluginCall call) {
        // A missing text argument copies an empty string.
        String text = call.getString("text", "");
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            call.reject("没法复制");
            return;
        }
        ClipData clip = ClipData.newPlainText("", text == null ? "" : text);
        cm.setPrimaryClip(clip);
        call.resolve();
    }

    /**
     * Filters on package-name text only, not on system flags; Locale.US keeps lowercasing
     * independent of the device locale.
     */
    private static boolean skipPackage(String pkg, String ownPkg) {
        if (pkg.equals(ownPkg)) {
            return true;
        }
        String lower = pkg.toLowerCase(Locale.US);
        if (lower.contains("systemui")
            || lower.contains("setupwizard")
            || lower.contains("provision")
            || lower.contains(".overlay")
            || lower.contains("permissioncontroller")
            || lower.contains("packageinstaller")
            || lower.contains("intentresolver")
        ) {
            return true;
        }
        // 桌面 / 启动器应用
        if (lower.endsWith(".launcher") || lower.contains(".launcher.") || lower.contains("launcher3")) {
            // For example, com.example.launcher and com.example.launcher.pro are skipped, while
            // com.example.mylauncher is kept because no dot precedes "launcher".
            return true;
        }
        return false;
    }
}
