package com.dradero.tgame;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
