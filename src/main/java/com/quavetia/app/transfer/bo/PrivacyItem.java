/*
 * Describes one kind of personal data for a privacy listing: its type, code, name, purpose, scene
 * and how many times it was collected.
 */
package com.quavetia.app.transfer.bo;

import com.quavetia.app.transfer.enums.PrivacyType;

public class PrivacyItem {

    public final PrivacyType type;
    private String code;
    private String name;
    private String purpose;
    private String scene;
    private int times;

    public PrivacyItem(PrivacyType type) {
        this.type = type;
    }

    /**
     * Only the type is set here; the text fields stay null until setData is called.
     */
    public static PrivacyItem create(PrivacyType type) {
        return new PrivacyItem(type);
    }


    /**
     * Returns this so the call can be chained after create, as can setTimes.
     */
    public PrivacyItem setData(String code, String name, String purpose, String scene) {
        this.code = code;
        this.name = name;
        this.purpose = purpose;
        this.scene = scene;
        return this;
    }

    public PrivacyItem setTimes(int times) {
        this.times = times;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getScene() {
        return scene;
    }

    /**
     * Only a positive count counts as collected; zero, negative or never-set times read as not
     * collected.
     */
    public boolean isCollected() {
        return times > 0;
    }


}
