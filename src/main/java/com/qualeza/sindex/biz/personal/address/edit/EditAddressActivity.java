/*
 * Edits an existing receiver address passed as the "address" extra, or creates a new one when that
 * extra is absent. Province, city and district come from a three-level picker that is filled in
 * stages. Provinces load first, then the cities of the selected province, then the districts of
 * the selected city, and each request is started from the previous one's callback. The picker
 * callbacks and the loaders share the index, name and code fields, and updatePickerData re-applies
 * the stored indexes after each load. Saving validates the form, copies it into the bean and sends
 * it. Deletion goes through a confirm dialog shown from onErrorRetry.
 */
package com.qualeza.sindex.biz.personal.address.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.personal.address.AddressBean;
import com.qualeza.sindex.model.personal.address.PcaBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.address.DeleteAddressRequest;
import com.qualeza.sindex.net.account.address.SaveAddressRequest;
import com.qualeza.sindex.net.account.region.AreaListRequest;
import com.qualeza.sindex.net.account.region.CityListRequest;
import com.qualeza.sindex.net.account.region.ProvinceListRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditAddressActivity extends LoadingStateActivity {


    @Override
    protected void initView() {
        // The content view serves as the window-token source for hideKeyboard, as the snackbar
        // anchor and as the picker's decor view.
        contentView = this.findViewById(android.R.id.content);
        nameEdit = findViewById(R.id.address_edit_name);
        phoneEdit = findViewById(R.id.address_edit_phone);
        areaText = findViewById(R.id.address_edit_text_area);
        addressEdit = findViewById(R.id.address_edit_address);
        defaultCheck = findViewById(R.id.address_edit_check_default);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addree_edit);
    }

    @Override
    protected void initData() {
        // Order matters here. The bean must be read before fillFormFromAddress fills the form from
        // it or replaces it with a new one. The picker must be built before loadProvinces, because
        // that callback calls updatePickerData on it.
        loadAddressFromIntent();
        fillFormFromAddress();
        initPicker();
        loadProvinces();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.address_edit_layout_area).setOnClickListener(view -> pickerView.show());
        findViewById(R.id.address_edit_btn_save).setOnClickListener(view -> saveAddress());
    }

    //删除地址
    private void deleteAddress() {
        // The screen closes only when the network call succeeds and the response's success flag is
        // set. A false flag and a network failure each show a different toast.
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                if (data.success) {
                    finish();
                } else {
                    DialogUtils.showToast(this, "删除失败");
                }
            } else {
                DialogUtils.showToast(this, "网络异常");
            }
        }, new DeleteAddressRequest(address.id));
    }

    //从Intent获取address对象
    private void loadAddressFromIntent() {
        // Null when the activity was started without the extra, and fillFormFromAddress then takes
        // the new-address path.
        address = getIntent().getParcelableExtra("address");
    }

    //隐藏键盘
    private void hideKeyboard() {
        // The content view's window token is used, so the keyboard closes whichever field holds
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    /**
     * Builds the picker once. A confirm applies all three wheels. Moving a wheel triggers a reload
     * of only the level below the one that changed.
     */
    private void initPicker() {
        //pickerView配置
        OptionsPickerBuilder pvOptions = new OptionsPickerBuilder(EditAddressActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            //设置选中项位置
            selectProvince(provinceList, options1);
            // On confirm, each select method leaves its level untouched if that list is still
            // null. The names shown can then mix new and old levels.
            selectCity(cityList, option2);
            selectDistrict(districtList, options3);
            updateAreaText();
        });

        //设置三级联动效果
        pvOptions.setOptionsSelectChangeListener((option1, option2, options3) -> {
            // Skips lists that are null or empty (not loaded, failed, or dropped until the level
            // above has reloaded them) and repeated callbacks for a position that is already selected.
            if (provinceList != null && !provinceList.isEmpty() && provinceIndex != option1) {
                selectProvince(provinceList, option1);

                // A province change clears every lower level. The indexes go to 0, the city and
                // district names are emptied, and both lists are dropped so the later branches
                // skip until the reloads refill them. For example, moving the first wheel from 0
                // to 3 leaves the indexes at (3,0,0) and requests the cities of province 3.
                cityIndex = 0;
                districtIndex = 0;
                city = "";
                cityCode = "";
                district = "";
                cityList = null;
                districtList = null;

                //加载城市
                loadCities();
                // Returning here means one callback reloads at most one level.
                return;
            }

            if (cityList != null && !cityList.isEmpty() && cityIndex != option2) {
                selectCity(cityList, option2);

                // A city change keeps the province and drops only the district data until
                // loadDistricts refills it.
                districtIndex = 0;
                district = "";
                districtList = null;

                //加载区域
                loadDistricts();
                return;
            }

            // A district change needs no request; it only updates the stored index and name.
            if (districtList != null && !districtList.isEmpty() && districtIndex != options3) {
                selectDistrict(districtList, options3);
            }
        });

        pvOptions.setBgColor(Color.WHITE);
        pvOptions.setDividerColor(Color.BLACK);
        pvOptions.setTextColorCenter(Color.BLACK);
        // The picker starts at the first option of each level. Later loads set the position
        // through updatePickerData.
        pvOptions.setSelectOptions(0, 0, 0);//设置默认选中项
        pvOptions.setDecorView(getWindow().getDecorView().findViewById(android.R.id.content));

        pickerView = pvOptions.build();
    }

    //加载城市数据
    private void loadCities() {
        // Uses provinceCode from selectProvince, or the first province's once the provinces arrive.
        // Only the city code is taken: the names change when the user picks. The district level is
        // passed as null until the districts of the first city have loaded, so districts of the
        // previous city are not shown.
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                cityList = data.parseBody(CityListRequest.class);
                updatePickerData(provinceList, cityList, null);
                // cityIndex is 0 after every province change and on the first load, so this is the
                // first city's code, and loadDistricts then requests its districts.
                cityCode = cityList.get(cityIndex).code;
                loadDistricts();
            } else {
                DialogUtils.showToast(this, "网络异常");
            }
        }, new CityListRequest(provinceCode));
    }

    //加载区域数据
    private void loadDistricts() {
        // A city code of "0" counts as no city chosen, so the district request is skipped and the
        // user is prompted.
        if (cityCode.equals("0")) {
            DialogUtils.showToast(EditAddressActivity.this, "请选择城市");
            return;
        }
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                // This replaces the null third level set by loadCities, and the wheels return to
                // the stored indexes.
                districtList = data.parseBody(AreaListRequest.class);
                updatePickerData(provinceList, cityList, districtList);
            } else {
                DialogUtils.showToast(EditAddressActivity.this, "网络异常");
            }
        }, new AreaListRequest(cityCode));
    }

    //加载省份数据
    private void loadProvinces() {
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                provinceList = data.parseBody(ProvinceListRequest.class);
                updatePickerData(provinceList, null, null);
                //加载第一个省份的城市
                provinceCode = provinceList.get(0).code;
                loadCities();
            } else {
                DialogUtils.showToast(EditAddressActivity.this, "网络异常");
            }
        }, new ProvinceListRequest());
    }

    //填充表单数据
    private void fillFormFromAddress() {
        // With no extra, a blank bean is created so validateInput has an object to write into.
        if (address == null) {
            setActionBarTitle("新增地址");
            address = new AddressBean();
        } else {
            setActionBarTitle("编辑地址");
            //设置菜单
            showColoredMessage("删除");

            String nameStr = address.receiver_name;
            nameEdit.setText(nameStr);
            // The cursor is placed at the end of the restored text. receiver_name and cellphone
            // must be non-null here because their length is read.
            nameEdit.setSelection(nameStr.length());

            String phoneStr = address.cellphone;
            phoneEdit.setText(phoneStr);
            phoneEdit.setSelection(phoneStr.length());

            addressEdit.setText(address.address);

            // Only names are restored. Wheel positions stay at 0, on the first province's lists,
            // until the user picks again.
            province = address.province;
            city = address.city;
            district = address.district;
            updateAreaText();

            defaultCheck.setChecked(address.is_default);
        }
    }

    //更新地区内容
    private void updateAreaText() {
        // Joins the three names with single spaces, so province A, city B and district C show as
        // "A B C". A name that is still null appends as the text null, which is how StringBuilder
        // handles it.
        areaText.setText(new StringBuilder()
                .append(province).append(" ")
                .append(city).append(" ")
                .append(district));
    }

    //表单验证
    private boolean validateInput() {
        //验证
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detailAddress = addressEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("请填写收件人");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return false;
        }
        // The whole trimmed text must be 11 digits starting with 1. For example, "12345678901"
        // passes, while "1234567890" (10 digits) and "22345678901" fail.
        Pattern p = Pattern.compile("[1]\\d{10}");
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            showToast("请填写有效的手机号码");
            return false;
        }
        // isEmpty treats null and "" alike. After a province change, the emptied city and district
        // block saving until the user confirms a new pick.
        if (TextUtils.isEmpty(province)) {
            showToast("请选择省份");
            return false;
        }
        if (TextUtils.isEmpty(city)) {
            showToast("请选择城市");
            return false;
        }
        if (TextUtils.isEmpty(district)) {
            showToast("请选择区域");
            return false;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            showToast("详细地址是必填项");
            return false;
        }

        //验证成功
        //设置address值
        address.receiver_first_name = "";
        // The bean is written only after every check passes, so a failed validation leaves it
        // unchanged. The trimmed name goes into receiver_last_name and the first name is set to
        // empty.
        address.receiver_last_name = name;
        address.cellphone = phone;
        address.province = province;
        address.city = city;
        address.district = district;
        address.address = detailAddress;
        address.is_default = defaultCheck.isChecked();

        return true;
    }

    /**
     * Stores the index, name and code together so the three stay in step. A null list changes
     * nothing, and the position must lie within the list.
     */
    private void selectCity(List<PcaBean> list, int option2) {
        if (list == null) {
            return;
        }

        cityIndex = option2;//设置选中项位置
        city = list.get(option2).getPickerViewText();
        cityCode = list.get(option2).code;
    }

    /**
     * Same pattern as selectCity. The district has no code because no request below it needs one.
     */
    private void selectDistrict(List<PcaBean> list, int options3) {
        if (list == null) {
            return;
        }

        districtIndex = options3;//设置选中项位置
        district = list.get(options3).getPickerViewText();
    }

    /**
     * Sets provinceCode, which loadCities sends with the next city request.
     */
    private void selectProvince(List<PcaBean> list, int option1) {
        if (list == null) {
            return;
        }
        provinceIndex = option1;//设置选中项位置
        province = list.get(option1).getPickerViewText();
        provinceCode = list.get(option1).code;
    }

    /**
     * Shows a snackbar in the accent colour on the content view. Network results use
     * DialogUtils.showToast instead.
     */
    private void showToast(String message) {
        SnackbarBuilder builder = SnackbarBuilder.make(contentView);
        builder.setText(message);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.show();
    }

    @Override
    protected void onErrorRetry() {
        // Overridden to confirm and then delete the current address. Cancelling only closes the
        // dialog.
        DialogUtils.showConfirmDialog(this, "确定删除地址?",
                "确定", (dialog, which) -> {
                    dialog.dismiss();
                    //确定删除地址
                    deleteAddress();
                }, "取消", (dialog, which) -> dialog.dismiss());
    }

    private AddressBean address;

    /**
     * These lists back the three wheels. Null means not loaded yet, or dropped after a higher
     * level changed.
     */
    protected List<PcaBean> provinceList;
    protected List<PcaBean> cityList;
    protected List<PcaBean> districtList;

    /**
     * Wheel positions of the current selection, re-applied by updatePickerData after each load.
     */
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;
    /**
     * Codes sent with the city and district list requests.
     */
    private String provinceCode;
    private String cityCode;

    private OptionsPickerView pickerView;
    private CheckBox defaultCheck;

    //表单
    private View contentView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView areaText;
    private EditText addressEdit;
    /**
     * Names shown in areaText and copied into the bean on save. For an edited address they can
     * differ from the wheel positions.
     */
    private String province;
    private String city;
    private String district;

    public void saveAddress() {
        // The keyboard is hidden before validation. The progress indicator appears only once
        // validation passes, and every callback branch hides it again.
        hideKeyboard();
        if (!validateInput()) {
            return;
        }
        showProgress();
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                if (data.success) {
                    finish();
                } else {
                    // A response with the success flag unset shows the server's message rather
                    // than a fixed text.
                    DialogUtils.showToast(EditAddressActivity.this, data.message);
                }
            } else {
                DialogUtils.showToast(EditAddressActivity.this, "网络异常");
            }
            hideProgress();
        }, new SaveAddressRequest(address));
    }

    public void updatePickerData(List<PcaBean> pvOptions1, List<PcaBean> pvOptions2, List<PcaBean> pvOptions3) {
        pickerView.setNPicker(pvOptions1, pvOptions2, pvOptions3);
        // Sets all three levels, with null for a level not yet loaded, and then restores the
        // stored indexes.
        pickerView.setSelectOptions(provinceIndex,cityIndex,districtIndex);
    }

    /**
     * 当点击EditText以外的空白地方，隐藏键盘
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText counts; a null or other view returns false. The event
        // coordinates are compared with the view's bounds in the window, with the edges excluded.
        // For a field at left 100 with width 200, x=150 is inside and returns false, while x=300
        // on the right edge returns true.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // A true result means v is a non-null EditText, so its window token can be read below.
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
