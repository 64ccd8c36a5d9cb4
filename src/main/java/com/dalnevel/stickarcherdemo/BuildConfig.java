package com.dalnevel.stickarcherdemo;

public final class BuildConfig {
  public final static boolean DEBUG = false;

}
