/*
 * Robolectric tests that drive MainActivity's AppScan plugin through the bridge's
 * callPluginMethod. They check that scanInstalledApps turns fake launcher apps into login rows,
 * and that copyText either writes to the clipboard or rejects. Each test first sets up apps in the
 * shadow package manager with installLauncherApp. It then dispatches a PluginCall by name and
 * reads the result or error the plugin left on that call.
 */
package com.quanevo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created and resumed
     * activity with no fake apps installed yet.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private PluginCall call(String method, JSObject options) throws Exception {
        PluginCall call = new PluginCall(options);
        activity.callPluginMethod("AppScan", method, call);
        return call;
    }

    private void installLauncherApp(String pkg, String label, String... activities) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // Each activity gets a MAIN plus LAUNCHER filter so that launcher-intent queries find it,
        // and the test below shows the label set above is the name the app is listed by.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : activities) {
            // The component name joins the package and the activity, e.g. net.alpha.mail.Inbox.
            ComponentName component = new ComponentName(pkg, pkg + "." + name);
            pm.addActivityIfNotPresent(component);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void startsAsOwnPackageAndReachesAppScan() throws Exception {
        assertEquals("com.quanevo.app", activity.getPackageName());
        assertEquals(0, call("scanInstalledApps", new JSObject()).getResult().getJSONArray("logins").length());
    }

    @Test
    public void scanInstalledAppsListsLauncherAppsSortedOneRowEach() throws Exception {
        installLauncherApp("org.zeta.notes", "Zeta Notes", "Main");
        installLauncherApp("com.android.launcher3", "Launcher", "Home");
        installLauncherApp("org.blank", "  ", "Main");
        installLauncherApp("com.android.systemui", "System UI", "Main");
        installLauncherApp("net.alpha.mail", "Alpha Mail", "Inbox", "Compose");
        installLauncherApp("com.mid.Bank", "bank", "Main");

        JSONArray logins = call("scanInstalledApps", new JSObject()).getResult().getJSONArray("logins");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < logins.length(); i++) {
            names.add(logins.getJSONObject(i).getString("name"));
        }
        // The expected list leaves out Launcher3 and System UI. The blank label falls back to the
        // package name, and Alpha Mail's two activities give only one row. The order also ignores
        // case, since a case-sensitive sort would put Zeta Notes before bank.
        assertEquals(List.of("Alpha Mail", "bank", "org.blank", "Zeta Notes"), names);
        // Comparing the whole string also pins the key order and the empty url, username and
        // password.
        assertEquals(
            "{\"name\":\"Alpha Mail\",\"url\":\"\",\"username\":\"\",\"password\":\"\","
                + "\"note\":\"扫描到已安装应用，请自行填写账号和密码。\"}",
            logins.getJSONObject(0).toString()
        );
    }

    @Test
    public void copyTextPutsTextOnClipboard() throws Exception {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        PluginCall copied = call("copyText", new JSObject().put("text", "s3cret"));
        assertEquals("s3cret", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("{}", copied.getResult().toString());

        // Without a text option, the clipboard gets an empty string rather than keeping the old
        // clip.
        call("copyText", new JSObject());
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyTextRejectsWithoutClipboard() throws Exception {
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.CLIPBOARD_SERVICE);
        // With the clipboard service removed, the plugin must reject with this message instead of
        // resolving.
        PluginCall call = call("copyText", new JSObject().put("text", "x"));
        assertEquals("没法复制", call.getErrorMessage());
    }
}
