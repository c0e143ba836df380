// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. Keeps the personalized-ad
// state it was last given (1 personalized, 0 not); the stand-in's own ads are the same either way.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static volatile int personalizedState = 1;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static int getPersonalizedState() {
        return personalizedState;
    }
}
