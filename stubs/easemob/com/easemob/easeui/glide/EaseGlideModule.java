/*
 * Stand-in for EaseUI's Glide module (Easemob's chat UI module): the AppGlideModule from which Glide's compiler
 * generates GlideApp in this package.
 */
package com.easemob.easeui.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class EaseGlideModule extends AppGlideModule {
}
