// Stand-in for the group-communication engine: receives the signals of the action factories it is given to.
package com.sun.enterprise.ee.cms.core;

public interface CallBack {
    void processNotification(Signal signal);
}
