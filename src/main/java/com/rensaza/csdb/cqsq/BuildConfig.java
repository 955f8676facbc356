package com.rensaza.csdb.cqsq;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
