/*
 * Asks the server, over the network only, whether the installed version needs an update, and
 * answers with dialogs. The callback is told the request has finished before the response is
 * examined. When an update is needed, the dialog offers to start AppUpgradeService with the APK
 * URL; for a forced update found by an automatic check, the dialog is locked and choice 0 exits
 * the app. A manual check also reports being up to date or a parse failure, while an automatic
 * check stays silent.
 */
package com.qualeza.sindex.update;

import android.app.Activity;
import android.content.Intent;

import com.qualeza.sindex.model.common.CheckUpdateRsp;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.api.CheckUpdateRequest;
import com.qualeza.sindex.utils.ToastUtils;
import com.peltatec.base.BaseApplication;
import com.peltatec.base.dialog.DialogBuilder;
import com.peltatec.base.dialog.DialogHelper;
import com.peltatec.base.system.AppInfoUtil;
import com.peltatec.base.util.Callback;

public class UpdateChecker {
    public static void checkUpdate(final Activity activity, final Boolean isAutoCheck,final Callback<Void> callBack) {
        NetClient.request((t, rsp, from) -> {
            if(callBack!=null){
                callBack.onFinish();
            }
            // A null response does nothing at all, even for a manual check.
            if (rsp != null) {
                CheckUpdateRsp obj = rsp.parseBody(CheckUpdateRequest.class);
                if (obj != null) {
                    if (obj.need_update) {
                        DialogBuilder builder = DialogHelper.showDialog(activity, "检测到新版本啦", obj.content, "取消", "升级", (dialogInterface, which) -> {
                            // Choice 1 starts the download, passing apk_url under the download_url
                            // key that AppUpgradeService reads.
                            if(which==1){
                                Intent intent = new Intent(activity, AppUpgradeService.class);
                                intent.putExtra("download_url", obj.apk_url);
                                activity.startService(intent);
                            }else if(which==0&&  isAutoCheck&&obj.is_force){
                                    BaseApplication.exitApp();
                            }
                        });
                        if (isAutoCheck&&obj.is_force){
                            builder.setForceMode();
                        }
                    } else {
                        if (!isAutoCheck) {
                            DialogHelper.showSingleButtonDialog(activity, "您当前已是最新版本", "", "好的", null);
                        }
                    }
                } else {
                    if (!isAutoCheck) {
                        ToastUtils.showToast("检测失败，请重试！");
                    }
                }
            }
        }, CachePolicy.ONLY_NET, new CheckUpdateRequest(AppInfoUtil.getAppVersion(activity)));
    }


}
