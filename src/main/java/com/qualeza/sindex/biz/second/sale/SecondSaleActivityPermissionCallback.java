/*
 * Permission callback that passes the granted permission list and the all-granted flag straight to
 * the sale activity's openPictureSelector. Only the granted case is overridden here.
 */
package com.qualeza.sindex.biz.second.sale;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Forwards a permission grant to SecondSaleActivity's openPictureSelector with unchanged
 * arguments.
 */
public final class SecondSaleActivityPermissionCallback implements OnPermissionCallback {
   /**
    * Activity that receives the forwarded grant. It is held for the callback's whole lifetime.
    */
   private final SecondSaleActivity activity;

   public SecondSaleActivityPermissionCallback(SecondSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onGranted(List permissions, boolean all) {
      this.activity.openPictureSelector(permissions, all);
   }
}
