/*
 * Permission callback that, on a grant, hands the permission list and the all-granted flag to the
 * edit activity's openPicker, which opens the gallery for the current selectType.
 */
package com.qualeza.sindex.biz.second.sale;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class SecondSaleEditPermissionCallback implements OnPermissionCallback {
   private final SecondSaleEditActivity activity;

   public SecondSaleEditPermissionCallback(SecondSaleEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onGranted(List permissions, boolean all) {
      this.activity.openPicker(permissions, all);
   }
}
