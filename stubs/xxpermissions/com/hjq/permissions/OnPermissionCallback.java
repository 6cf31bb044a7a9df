/*
 * Stand-in for XXPermissions (com.github.getActivity), which no registry here serves: the answer to a permission
 * request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them was denied for good ("don't ask again"). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
