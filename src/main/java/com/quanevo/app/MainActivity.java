/*
 * Starts the Capacitor bridge activity and makes the AppScan plugin available to its web content.
 */
package com.quanevo.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate 之前注册扫描插件
        registerPlugin(AppScanPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
