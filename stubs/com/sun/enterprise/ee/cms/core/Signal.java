// Stand-in for the group-communication engine: a notification about one member.
package com.sun.enterprise.ee.cms.core;

import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

public interface Signal {
    String getMemberToken();

    String getGroupName();

    SystemAdvertisement getSystemAdvertisement();
}
