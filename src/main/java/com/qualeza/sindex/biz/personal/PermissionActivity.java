/*
 * Shows a permission settings screen with camera, gallery and microphone rows. Each row opens the
 * app's permission settings page through XXPermissions, by way of the static
 * startPermissionRequest and the private checkPermissions. onCreate sets the layout and initData
 * sets the title. Row views are looked up through findCachedViewById, which keeps one lazily
 * created map of views for each activity.
 */
package com.qualeza.sindex.biz.personal;

import android.os.Bundle;
import android.view.View;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;

public final class PermissionActivity extends LoadingStateActivity {

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }

    @Override
    protected void initData() {
        setActionBarTitle("权限设置");
    }

    @Override
    protected void initListeners() {
        // All three rows take the same path, so none of them asks for a specific permission; each
        // one opens the general settings page.
        findCachedViewById(R.id.mLayCamera).setOnClickListener(view -> startPermissionRequest(PermissionActivity.this));
        findCachedViewById(R.id.mLayGallery).setOnClickListener(view -> startPermissionRequest(PermissionActivity.this));
        findCachedViewById(R.id.mLayMicro).setOnClickListener(view -> startPermissionRequest(PermissionActivity.this));
    }

    private final void checkPermissions() {
        XXPermissions.startPermissionActivity(this);
    }

    public static final void startPermissionRequest(PermissionActivity permissionActivity) {
        permissionActivity.checkPermissions();
    }

    private HashMap viewCache;

    /**
     * Each id is looked up once with findViewById and the result is cached. A null result is also
     * stored, but get then returns null for it, so that id is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

}
