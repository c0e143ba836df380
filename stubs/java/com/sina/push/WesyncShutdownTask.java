// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// Closes PushManager's server connection.
package com.sina.push;

class WesyncShutdownTask implements Runnable {
    private final PushManager manager;

    WesyncShutdownTask(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.wesyncConnector != null) {
            manager.wesyncConnector.close();
        }
    }
}
