/*
 * Keeps one sid string in an eagerly created shared instance that any caller can set and read.
 */
package com.tordetix.android.Activity;

public class AccountInfo {

  private static final AccountInfo instance = new AccountInfo();

  private String sid;

  public static final AccountInfo instance() {
    return instance;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getSid() {
    // Null until setSid is first called.
    return this.sid;
  }

}
