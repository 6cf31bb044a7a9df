/*
 * Keeps SDK settings in one private SharedPreferences file: an IMEI, a device fingerprint, the
 * chosen city with its longitude and latitude, risk-scene JSON, and the times the city and risk
 * data were last updated. A lazily built singleton owns the preferences and answers the three city
 * getters that CityProvider requires. Every setter writes through apply(), which updates the
 * in-memory copy at once and saves to disk in the background, so a read right after a write
 * already sees the new value.
 */
package com.ixlelor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.impl.CityProvider;

/**
 * SDK 的轻量级配置存储。
 *
 * <p>使用普通 SharedPreferences 保存 IMEI、设备指纹、LBS 城市信息、
 * 风控数据及其更新时间。</p>
 */
public class ConfigStore implements CityProvider {

    private static final String PREFS_NAME = "IxlelorConfig";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ConfigStore instance;

    private SharedPreferences prefs;

    /**
     * Static, so one IMEI copy is shared across the process; an empty string means nothing has
     * been loaded yet.
     */
    private static String cachedImei = "";

    private ConfigStore() {
        initPreferences();
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    private void initPreferences() {
        // Needs FqlPaySDK to already hold a Context, so the first getInstance call depends on the
        // SDK having been set up.
        prefs = FqlPaySDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 写入城市数据更新时间
     *
     * @param timestamp lbs数据更新时间戳
     */
    public void setLbsUpdateTime(long timestamp) {
        prefs.edit().putLong("lbs_update_time", timestamp).apply();
    }

    /**
     * 写入定位经度
     */
    public void setCityLongitude(String longitude) {
        prefs.edit().putString("city_longitude", longitude).apply();
    }

    /**
     * 读取定位经度
     */
    @Override
    public String getCityLongitude() {
        return prefs.getString("city_longitude", "");
    }

    /**
     * 写入风控更新时间
     *
     * @param timestamp antiScene拉取时间
     */
    public void setAntiSceneTime(long timestamp) {
        prefs.edit().putLong("anti_scene_time", timestamp).apply();
    }

    /**
     * 写入定位纬度
     */
    public void setCityLatitude(String latitude) {
        prefs.edit().putString("city_latitude", latitude).apply();
    }

    /**
     * 读取定位纬度
     */
    @Override
    public String getCityLatitude() {
        return prefs.getString("city_latitude", "");
    }

    /**
     * 存储选择的城市名称
     */
    public void setChooseCityName(String cityName) {
        prefs.edit().putString("choose_city_name", cityName).apply();
    }

    /**
     * 读取选择的城市名称
     */
    @Override
    public String getChooseCityName() {
        return prefs.getString("choose_city_name", "");
    }

    /**
     * 存储 IMEI，同时更新内存缓存
     */
    public void setStoreImei(String imei) {
        cachedImei = imei;
        prefs.edit().putString("store_imei", imei).apply();
    }

    /**
     * 获取lbs数据更新时间
     */
    public long getLbsUpdateTime() {
        // Returns 0 when no update time has ever been stored.
        return prefs.getLong("lbs_update_time", 0);
    }

    /**
     * 存储设备指纹
     */
    public void setStoreDeviceFingerprint(String deviceFingerprint) {
        prefs.edit().putString("store_device_fingerprint", deviceFingerprint).apply();
    }

    /**
     * 获取 IMEI，优先使用内存缓存
     */
    public String getStoreImei() {
        // An empty cache falls through to the stored value, so an IMEI saved as empty is read from
        // preferences again on every call.
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        cachedImei = prefs.getString("store_imei", "");
        return cachedImei;
    }

    /**
     * 存储风控数据
     */
    public void setAntiSceneJson(String antiSceneJson) {
        // Null or empty JSON is ignored, so the previously stored data stays in place.
        if (!TextUtils.isEmpty(antiSceneJson)) {
            prefs.edit().putString("anti_scene_json", antiSceneJson).apply();
        }
    }

    /**
     * 获取设备指纹
     */
    public String getStoreDeviceFingerprint() {
        return prefs.getString("store_device_fingerprint", "");
    }

    /**
     * 获取风控数据
     */
    public String getAntiSceneJson() {
        return prefs.getString("anti_scene_json", "");
    }

    /**
     * 获取风控更新时间
     */
    public long getAntiSceneTime() {
        // Returns 0 when the risk data has never been fetched and stored.
        return prefs.getLong("anti_scene_time", 0);
    }
}
