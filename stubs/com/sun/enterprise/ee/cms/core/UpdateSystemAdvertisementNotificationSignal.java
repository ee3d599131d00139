// Stand-in for the group-communication engine: a member replaced its advertisement.
package com.sun.enterprise.ee.cms.core;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public interface UpdateSystemAdvertisementNotificationSignal extends Signal {
    SystemAdvertisement getOldSystemAdvertisement();
}
