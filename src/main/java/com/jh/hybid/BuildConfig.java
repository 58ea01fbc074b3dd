package com.jh.hybid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "closet.puzzle.sort.match.pair.connect";
  public static final String BUILD_TYPE = "release";
}
