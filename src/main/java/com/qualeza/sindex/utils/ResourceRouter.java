/*
 * Dispatches on the resource's type string with exact, case-sensitive comparisons; a null type
 * matches neither branch, so nothing opens.
 */
package com.qualeza.sindex.utils;

import android.content.Context;

import com.qualeza.sindex.model.common.ResourceBean;

/**
 * Opens what an ad points at, by its type as banners read it: "Url" a web page, "ShoeSku" a
 * product. Other types do nothing.
 */
public class ResourceRouter {

    public static void openResource(Context context, ResourceBean resource) {
        if ("Url".equals(resource.getResourceable_type())) {
            IntentNavigator.openWeb(context, resource.getUrl(), resource.getTitle(), false);
        } else if ("ShoeSku".equals(resource.getResourceable_type())) {
            // For ShoeSku the resourceable id is the product id passed to the detail screen.
            IntentNavigator.openProductDetail(context, resource.getResourceable_id());
        }
    }
}
