// Stand-in for the group-communication engine: hands the signals of one type to a callback.
package com.sun.enterprise.ee.cms.core;

public interface ActionFactory {
    CallBack getCallBack();

    Class<? extends Signal> getSignalType();
}
