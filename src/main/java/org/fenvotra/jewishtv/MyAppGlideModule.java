package org.fenvotra.jewishtv;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/*
Registers the application's Glide module so that Glide's annotation processor generates the app-specific API.
 */

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
