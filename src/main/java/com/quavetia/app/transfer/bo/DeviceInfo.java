/*
 * Describes a device by brand, device name and model, either filled from the running device's
 * Build values or set by callers; Lombok's Data adds accessors, equals and hashCode.
 */
package com.quavetia.app.transfer.bo;

import android.os.Build;

import lombok.Data;

@Data
public class DeviceInfo {

    public String brand;
    public String name;
    public String model;

    public static DeviceInfo local() {
        DeviceInfo di = new DeviceInfo();
        di.brand = Build.BRAND;
        di.name = Build.DEVICE;
        di.model = Build.MODEL;
        return di;
    }

    @Override
    public String toString() {
        return brand + " · " + model + " · " + name;
    }

    /**
     * The brand is removed from the upper-cased model: brand HUAWEI with model HUAWEI ALN-AL00
     * gives HUAWEI/ALN-AL00; with no brand only the model is returned, and a null model counts as
     * empty.
     */
    public String showName() {
        //ALN-AL00
        String finalModel = model == null ? "" : model;
        String modelName = brand == null ? finalModel : finalModel.toUpperCase()
                .replaceAll(brand.toUpperCase(), "").trim();
        if (brand == null) return modelName.trim();
        return brand + "/" + modelName;
    }

}
