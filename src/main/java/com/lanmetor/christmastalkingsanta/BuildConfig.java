package com.lanmetor.christmastalkingsanta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
