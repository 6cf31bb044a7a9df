/*
 * Collects device data for a scene when the web page asks for it. onStart parses scene_type,
 * data_type, step_type and action_info, keeps only the requested types that AntiDataManager lists
 * for the scene, then either asks for missing permissions or reports right away, depending on
 * step_type. When permissions were requested, onRequestPermissionsResult hands the outcome to
 * AntiDataManager and reports with the saved fields.
 */
package com.ixlelor.web.jsapi;

import android.text.TextUtils;

import com.ixlelor.risk_manage.DeviceUtils;
import com.ixlelor.risk_manage.newanti.AntiDataManager;
import com.ixlelor.tools.DecimalUtils;
import com.ixlelor.web.base.WebViewContext;
import com.ixlelor.web.debug.DebugDialog;
import com.ixlelor.web.view.JsEvent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class UnifyReportAntiDataEvent extends JsEvent {
    /**
     * Sample call JSON with the keys onStart reads; action_info is optional.
     */
    public static final String DEFAULT_PARAMS =
            "{\"scene_type\":\"1022\",\"data_type\":\"1,2,3,4,5,8,9,10,11\",\"step_type\":\"0\"}";

    private static final String TAG = "UnifyReportAntiDataEvent";
    private int sceneType;
    /**
     * Set only when at least one requested type survives the filter. Otherwise it stays null,
     * which stops the permission handler from reporting.
     */
    private List<Integer> dataTypes;
    private JSONObject actionInfo;

    public UnifyReportAntiDataEvent(WebViewContext context) {
        super(context, 66);
    }

    @Override
    public void onStart() {
        // Empty params are only logged and nothing is reported.
        if (TextUtils.isEmpty(params)) {
            DebugDialog.getInstance().log(TAG, "Json入参为空");
            return;
        }

        DebugDialog.getInstance().log(TAG, String.valueOf(params));

        try {
            JSONObject jsonObject = new JSONObject(params);
            sceneType = jsonObject.optInt("scene_type", 0);
            actionInfo = jsonObject.optJSONObject("action_info");
            int stepType = jsonObject.optInt("step_type", 0);
            String serverTypes = jsonObject.optString("data_type", "");
            if (TextUtils.isEmpty(serverTypes)) {
                return;
            }

            String[] dataTypesArr = serverTypes.split(",");
            List<Integer> serverList = AntiDataManager.getServerDataTypes(sceneType);
            // A missing or empty server list for the scene ends the call before anything is saved.
            if (serverList == null || serverList.size() == 0) {
                return;
            }
            DebugDialog.getInstance().log(TAG, "server:" + serverList);
            List<Integer> dataTypesList = new LinkedList<>();
            // Example: data_type "1,2,12,13" with server list [1,12,13] keeps [1,12,13]. Types
            // stay in request order, and a duplicate in the request is kept twice.
            for (String type : dataTypesArr) {
                Integer state = DecimalUtils.toInteger(type);
                if (serverList.contains(state)) {
                    dataTypesList.add(state);
                }
            }
            DebugDialog.getInstance().log(TAG, "merge:" + dataTypesList);

            if (dataTypesList.size() == 0) {
                return;
            }
            // dataTypes and dataTypesList are the same list object, so removals through either
            // change both.
            dataTypes = dataTypesList;

            //第一步，去掉类型 12、13 后请求缺少的权限，否则直接上报
            if (stepType == 0) {
                // The Integer cast selects List.remove(Object), removing the value 12 rather than
                // the element at index 12. In the example above, step 0 leaves [1].
                dataTypesList.remove((Integer) 12);
                dataTypes.remove((Integer) 13);
                List<String> permissions = AntiDataManager.getMissingTypes(activity, dataTypes);

                if (permissions != null && permissions.size() > 0) {
                    AntiDataManager.report(activity, permissions, generateRequestCode());
                } else {
                    AntiDataManager.reportData(sceneType, 4, dataTypes, actionInfo);
                }
            } else if (stepType == 0x01) {
                //第二步，不做处理
                return;
            } else if (stepType == 0x02) {
                //第三步，请求所有缺少的权限，否则直接上报
                List<String> permissions = AntiDataManager.getMissingTypes(activity, dataTypesList);
                // Step 2 keeps types 12 and 13, so their permissions are requested as well.
                if (permissions != null && permissions.size() > 0) {
                    AntiDataManager.report(activity, permissions, generateRequestCode());
                } else {
                    AntiDataManager.reportData(sceneType, 4, dataTypes, actionInfo);
                }
            }
        } catch (Exception e) {
            DeviceUtils.reportError(e);
            DebugDialog.getInstance().log(TAG, "执行异常\n" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reports after any permission outcome, using the dataTypes saved in onStart; nothing when
        // onStart stopped early. The request code is not checked.
        if (dataTypes == null) {
            return;
        }
        AntiDataManager.handlePermissions(permissions, grantResults, dataTypes);
        AntiDataManager.reportData(sceneType, 0x04, dataTypes, actionInfo);
    }
}
