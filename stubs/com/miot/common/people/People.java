package com.miot.common.people;

/** Stand-in for the SDK's signed-in person: the account's id, name and 320-pixel icon. */
public class People {
    private final String userId;
    private final String userName;
    private final String icon320;

    public People(String userId, String userName, String icon320) {
        this.userId = userId;
        this.userName = userName;
        this.icon320 = icon320;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon320() {
        return icon320;
    }
}
