package com.ixlelor.risk_manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelor.core.FqlPaySDK;

/**
 * Process-wide singleton over the "ixlelor_anti_config" preferences file. Every setter uses
 * apply(), so a new value is visible in memory at once and written to disk asynchronously.
 */
public class AntiFraudConfig {
    private static volatile AntiFraudConfig instance;

    private volatile SharedPreferences preferences;

    private AntiFraudConfig() {

    }

    public static AntiFraudConfig getInstance() {
        if (instance == null) {
            synchronized (AntiFraudConfig.class) {
                if (instance == null) {
                    instance = new AntiFraudConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Opened on first use. FqlPaySDK.getContext() must return a context by then, or this throws
     * NullPointerException.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (AntiFraudConfig.class) {
                if (preferences == null) {
                    Context mContext = FqlPaySDK.getContext();
                    preferences = mContext.getSharedPreferences("ixlelor_anti_config", Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    public void setHasRefuseSms(boolean value) {
        getPreferences().edit().putBoolean("has_refuse_sms", value).apply();
    }

    public boolean getHasRefuseSms() {
        return getPreferences().getBoolean("has_refuse_sms", false);
    }

    public void setHasRefuseCallLog(boolean value) {
        getPreferences().edit().putBoolean("has_refuse_call_log", value).apply();
    }

    public boolean getHasRefuseCallLog() {
        return getPreferences().getBoolean("has_refuse_call_log", false);
    }

    public void setHasRefuseContacts(boolean value) {
        getPreferences().edit().putBoolean("has_refuse_contacts", value).apply();
    }

    public boolean getHasRefuseContacts() {
        return getPreferences().getBoolean("has_refuse_contacts", false);
    }

    public void setSecurityLock(int value) {
        getPreferences().edit().putInt("has_security_lock", value).apply();
    }

    public int getSecurityLock() {
        // -1 means no value has been stored.
        return getPreferences().getInt("has_security_lock", -1);
    }

    public void setLastGetCallTime(long value) {
        getPreferences().edit().putLong("last_get_call_time", value).apply();
    }

    public long getLastGetCallTime() {
        // 0 means never recorded. The same holds for the other time getters.
        return getPreferences().getLong("last_get_call_time", 0);
    }

    public void setLastGetSmsTime(long value) {
        getPreferences().edit().putLong("last_get_sms_time", value).apply();
    }

    public long getLastGetSmsTime() {
        return getPreferences().getLong("last_get_sms_time", 0);
    }

    public void setAntiDataLastReportTime(long value) {
        getPreferences().edit().putLong("anti_data_last_report_time", value).apply();
    }

    public long getAntiDataLastReportTime() {
        return getPreferences().getLong("anti_data_last_report_time", 0);
    }

    public void setHasReportEmptyContactName(boolean value) {
        getPreferences().edit().putBoolean("has_report_empty_contact_name", value).apply();
    }

    public boolean getHasReportEmptyContactName() {
        return getPreferences().getBoolean("has_report_empty_contact_name", false);
    }

    /**
     * Removes every key in this file, so all getters fall back to their defaults.
     */
    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
