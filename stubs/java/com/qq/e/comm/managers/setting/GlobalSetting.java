// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. The setting is accepted;
// no ad is ever served, personalized or not.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static void setPersonalizedState(int state) {
    }
}
