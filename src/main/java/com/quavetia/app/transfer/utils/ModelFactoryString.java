/*
 * Supplies ViewModels whose constructor takes one String: each create call builds a new instance
 * of the requested class with stringParam and wraps any reflection failure in a RuntimeException
 * that names the class.
 */
package com.quavetia.app.transfer.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ModelFactoryString implements ViewModelProvider.Factory {
    public final String stringParam;

    public ModelFactoryString(String paramValue) {
        this.stringParam = paramValue;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        try {
            // getConstructor only finds a public constructor whose single parameter is exactly
            // String; stringParam is passed as it is, even when null.
            Constructor<T> constructor = modelClass.getConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(stringParam);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("new instance fail for " + modelClass.getName(), e);
        }
    }
}
