// Stand-in for Capacitor's BridgeActivity: keeps the registered plugins and passes the web layer's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.context = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How a call from the web layer reaches a plugin's @PluginMethod. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call)
        throws ReflectiveOperationException {
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            throw new ClassNotFoundException(pluginName);
        }
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new NoSuchMethodException(pluginName + "." + methodName);
        }
        // Runs the method at once on the caller's thread, whereas Capacitor queues plugin calls
        // onto its own plugin thread.
        method.invoke(plugin, call);
    }
}
