/*
 * Process-wide registry of listeners for membership status changes. getInstance creates the single
 * instance on first use. Listeners are added to and removed from a plain list, which callers fetch
 * to call each listener's onChange.
 */
package com.sina.weipan.pay;

import com.ixsalix.log.Logger;

import java.util.ArrayList;

public class VIPManager {
    private static final String TAG = VIPManager.class.getSimpleName();
    private static VIPManager instance = null;
    private ArrayList<MemberStatusListener> mMemberStatusListeners = new ArrayList<MemberStatusListener>();

    /**
     * INIT
     */
    public synchronized static VIPManager getInstance() {
        // Because the method is synchronized on the class, two threads cannot each create an
        // instance.
        if (instance == null) {
            Logger.d(TAG, "download manager new instance!");
            instance = new VIPManager();
        }

        return instance;
    }

    private VIPManager() {

    }

    public void addMemberStatusListener(MemberStatusListener listener) {
        mMemberStatusListeners.add(listener);
    }

    public void removeMemberStatusListener(MemberStatusListener listener) {
        mMemberStatusListeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes to it changes the registered
     * listeners.
     */
    public ArrayList<MemberStatusListener> getMemberStatusListeners() {
        return mMemberStatusListeners;
    }

    public static interface MemberStatusListener {
        public void onChange(String status);
    }

}
