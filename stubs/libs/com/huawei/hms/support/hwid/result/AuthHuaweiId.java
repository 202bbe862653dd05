// Stand-in for HMS account sign-in (Huawei Mobile Services), not the library itself.
package com.huawei.hms.support.hwid.result;

import java.io.Serializable;

/**
 * A signed-in Huawei ID account.
 */
public class AuthHuaweiId implements Serializable {
    private final String unionId;
    private final String givenName;
    private final String familyName;
    private final String email;
    private final String avatarUriString;

    public AuthHuaweiId(String unionId, String givenName, String familyName, String email, String avatarUriString) {
        this.unionId = unionId;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.avatarUriString = avatarUriString;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
