/*
 * Carries an update-check result: whether an update is needed and whether it is forced, plus the
 * package URL, version and content text.
 */
package com.qualeza.sindex.model.common;

import java.io.Serializable;

public class CheckUpdateRsp implements Serializable {
    public boolean need_update;
    public boolean is_force;

    public String apk_url;
    public String version;
    public String content;
}
