/*
 * Assigns each data-binding variable a fixed int id; a binding's setVariable compares the id it
 * receives against these constants to choose the setter, and its setters pass the same id to
 * notifyPropertyChanged. The login, mail-login and main bindings in this module match
 * loginActivity, mailLoginActivity and mainViewModel in that way.
 */
package com.sina.vdisk2;

/**
 * Ids of the variables the layouts of this module declare. From 1 to 49 they follow the
 * alphabetical order of the names; the ids from 50 on belong to the layouts added after those.
 */
public class BR {
  /**
   * Id 0 is the data-binding value for a change to every property at once, so no variable takes
   * it.
   */
  public static final int _all = 0;
  /**
   * Ids must stay unique: two variables with one value would let setVariable hand a value to the
   * wrong setter.
   */
  public static final int action = 1;
  public static final int activity = 2;
  public static final int adId = 3;
  public static final int appId = 4;
  public static final int clearEvent = 5;
  public static final int clickDownload = 6;
  public static final int clickEvent = 7;
  public static final int clickFold = 8;
  public static final int clickFollow = 9;
  public static final int clickItem = 10;
  public static final int clickOpen = 11;
  public static final int clickReload = 12;
  public static final int clickSave = 13;
  public static final int clickSetting = 14;
  public static final int clickSwitch = 15;
  public static final int clickUser = 16;
  public static final int closeEvent = 17;
  public static final int data = 18;
  public static final int delEvent = 19;
  public static final int eventHandler = 20;
  public static final int file = 21;
  public static final int fileModel = 22;
  public static final int fileViewModel = 23;
  public static final int fragment = 24;
  public static final int iconId = 25;
  public static final int index = 26;
  public static final int isDir = 27;
  public static final int isNew = 28;
  public static final int item = 29;
  public static final int longClickEvent = 30;
  public static final int manageEvent = 31;
  public static final int model = 32;
  public static final int modify = 33;
  public static final int moreEvent = 34;
  public static final int searchBarClickEvent = 35;
  public static final int selectTint = 36;
  public static final int selected = 37;
  public static final int showClear = 38;
  public static final int showError = 39;
  public static final int shutdownActivity = 40;
  public static final int sub = 41;
  public static final int swipable = 42;
  public static final int text = 43;
  public static final int thumbnail = 44;
  public static final int title = 45;
  public static final int titleModel = 46;
  public static final int url = 47;
  public static final int viewModel = 48;
  /**
   * Matched by ActivityLoginBindingImpl.setVariable and sent by setLoginActivity.
   */
  public static final int word = 49;
  /**
   * Matched by ActivityMailLoginBindingImpl.setVariable and sent by setMailLoginActivity.
   */
  public static final int adDescription = 50;
  /**
   * The main screen binds a TitleBarModel under this id and passes it on to its title bar.
   */
  public static final int adSlotId = 51;
  public static final int adTitle = 52;
  public static final int clearCallback = 53;
  public static final int clickCallback = 54;
  public static final int clickHandler = 55;
  public static final int enabled = 56;
  public static final int imageUrl = 57;
  public static final int loginActivity = 58;
  public static final int mailLoginActivity = 59;
  public static final int mainViewModel = 60;
  public static final int permissionItem = 61;
  public static final int position = 62;
  public static final int refreshCallback = 63;
  public static final int retryCallback = 64;
  public static final int titleBarModel = 65;
}
