/*
 * Stand-in for the web-app shell's page screen (the host, not part of these plug-ins): a WebView
 * showing the page that the intent's data names, with a layer over it for plug-in views, and the
 * permission requests that the plug-ins make.
 */
package com.lt.plugin;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import plugin.PluginView;

public class ActivityBase extends AppCompatActivity {

    /** Answers a permission request: whether all were granted, and those that were not. */
    public interface PermissionCallback {
        void onResult(boolean allGranted, String[] denied);
    }

    private final List<PluginView> pluginViews = new ArrayList<>();
    private final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();
    private int nextRequestCode = 1;
    private WebView webView;
    private AbsoluteLayout pluginLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        webView = new WebView(this);
        pluginLayer = new AbsoluteLayout(this);
        content.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        content.addView(pluginLayer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(content);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getDataString());
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void addPluginView(PluginView view, AbsoluteLayout.LayoutParams params) {
        pluginViews.add(view);
        pluginLayer.addView(view.getView(), params);
    }

    /** Destroys the plug-in view whose view has that id and takes it off the page. */
    public void removePluginView(int viewId) {
        for (PluginView view : new ArrayList<>(pluginViews)) {
            if (view.getView().getId() == viewId) {
                pluginViews.remove(view);
                view.onDestroy();
                pluginLayer.removeView(view.getView());
            }
        }
    }

    /** Answers at once when all are granted already, else after the system's answer. */
    public void requestPermissions(PermissionCallback callback, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onResult(true, new String[0]);
            return;
        }
        int requestCode = nextRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        callback.onResult(denied.isEmpty(), denied.toArray(new String[0]));
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginView view : pluginViews) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (PluginView view : pluginViews) {
            view.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (PluginView view : pluginViews) {
            view.ʼ();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (PluginView view : pluginViews) {
            view.onDestroy();
        }
        pluginViews.clear();
        super.onDestroy();
    }
}
