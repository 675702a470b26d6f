package com.quaridex.litetunestree;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
