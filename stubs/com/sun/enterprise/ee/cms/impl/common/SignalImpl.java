// Stand-in for the group-communication engine: base of the signals (member token, group, advertisement).
package com.sun.enterprise.ee.cms.impl.common;

import com.sun.enterprise.ee.cms.core.Signal;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;

abstract class SignalImpl implements Signal {
    private final String memberToken;
    private final String groupName;
    private final SystemAdvertisement adv;

    SignalImpl(String memberToken, String groupName, SystemAdvertisement adv) {
        this.memberToken = memberToken;
        this.groupName = groupName;
        this.adv = adv;
    }

    public String getMemberToken() {
        return memberToken;
    }

    public String getGroupName() {
        return groupName;
    }

    public SystemAdvertisement getSystemAdvertisement() {
        return adv;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + memberToken + ", " + groupName + ")";
    }
}
