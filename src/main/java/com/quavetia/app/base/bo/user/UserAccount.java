/*
 * Pairs a User with coin and VIP values and an account state, and derives a display title from the
 * user's identity fields.
 */
package com.quavetia.app.base.bo.user;

import com.quavetia.app.base.enums.AccountState;

public class UserAccount {
    private User user;

    /**
     * Number of coins.
     */
    private int coinCount = 0 ;// 金币数量

    private long vipTimeStart = 0;
    private long vipTimeEnd = 0;

    /**
     * Time the coin and VIP values were last synchronized.
     */
    private long syncTime = 0;// 金币、vip同步时间

    /**
     * User state flag; starts as normal.
     */
    private AccountState stateFlag = AccountState.normal;// 用户状态标记

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public long getVipTimeStart() {
        return vipTimeStart;
    }

    public void setVipTimeStart(long vipTimeStart) {
        this.vipTimeStart = vipTimeStart;
    }

    public long getVipTimeEnd() {
        return vipTimeEnd;
    }

    public void setVipTimeEnd(long vipTimeEnd) {
        this.vipTimeEnd = vipTimeEnd;
    }

    public AccountState getStateFlag() {
        return stateFlag;
    }

    public void setStateFlag(AccountState stateFlag) {
        this.stateFlag = stateFlag;
    }

    /**
     * Returns null with no user; otherwise tries nick, then name, then phone, falling back only on
     * null, so a nick of "" is returned as "" even if a name exists.
     */
    public String showTitle() {
        if (null == user){
            return null;
        }

        String title = user.getNick();
        if (null == title) {
            title = user.getName();
            if (null == title) {
                title = user.getPhone();
            }
        }
        return title;
    }
}
