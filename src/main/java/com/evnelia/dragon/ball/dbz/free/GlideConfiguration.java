/*
 * Supplies a Glide module whose options hook sets the preferred bitmap decode format; its
 * registration hook adds nothing, so Glide keeps its default components.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

// Makes Glide decode images as ARGB_8888
public class GlideConfiguration implements
  com.bumptech.glide.module.GlideModule {

  @Override
  public final void applyOptions( Context context, GlideBuilder builder ) {
    builder.setDecodeFormat( DecodeFormat.PREFER_ARGB_8888 );
  }

  @Override
  public final void registerComponents( Context context, Glide glide ) {
  }
}
