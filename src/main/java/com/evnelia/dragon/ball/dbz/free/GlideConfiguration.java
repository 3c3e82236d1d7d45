package com.evnelia.dragon.ball.dbz.free;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

// Makes Glide decode images as ARGB_8888
public class GlideConfiguration implements
  com.bumptech.glide.d.a {

  @Override
  public final void a( GlideBuilder builder ) {
    // ARGB_8888 costs 4 bytes per pixel, so a 1000x1000 photo takes about 4 MB.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
