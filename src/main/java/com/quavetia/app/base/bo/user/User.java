package com.quavetia.app.base.bo.user;

/**
 * Profile of the signed-in user, read by Gson from the account data; avatar is an image URL.
 */
public class User {
    private String nick;
    private String name;
    private String phone;
    private String avatar;

    public String getNick() {
        return nick;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }
}
