/*
 * Describes a resource by its location and an integer handler type.
 */
package com.quavetia.app.transfer.bo;

public class ResDescription {

    private int handlerType;

    private String location; //资源对应的路径

    /**
     * Sets only the location, leaving the handler type at 0.
     */
    public static ResDescription defaultRes(String location) {
        ResDescription res = new ResDescription();
        res.location = location;
        return res;
    }

    public int getHandlerType() {
        return handlerType;
    }

    public void setHandlerType(int handlerType) {
        this.handlerType = handlerType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
