/*
 * Supplies ViewModels through their no-argument constructor, making a new instance on each create
 * call and wrapping reflection failures in a RuntimeException that names the class.
 */
package com.quavetia.app.transfer.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ModelFactoryProtect implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getDeclaredConstructor also finds private and protected constructors, and
            // setAccessible lets newInstance call them.
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("new instance fail for " + modelClass.getName(), e);
        }
    }
}
