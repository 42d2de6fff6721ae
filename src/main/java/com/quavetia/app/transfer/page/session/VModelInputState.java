/*
 * Keeps the message input state for the session page: the current input mode, the last non-zero
 * keyboard height and whether the keyboard is open. Keyboard height reports drive all three
 * values, and non-zero heights are also saved to PreferStore.
 */
package com.quavetia.app.transfer.page.session;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.transfer.busyness.store.PreferStore;

public class VModelInputState extends ViewModel {
    // 当前输入模式
    public final MutableLiveData<InputMode> inputMode = new MutableLiveData<>(InputMode.inputObject);
    // 软键盘高度记录
    public final MutableLiveData<Integer> softInputHeight = new MutableLiveData<>(0);
    // 软键盘打开状态
    public final MutableLiveData<Boolean> isSoftInputOpen = new MutableLiveData<>(false);


    public InputMode getInputMode() {
        return inputMode.getValue();
    }

    /**
     * Example: 820 with a stored 0 saves and publishes 820, marks the keyboard open and switches
     * to text mode. A later 0 keeps 820 as the stored height, marks the keyboard closed and drops
     * text mode to none; object mode is left unchanged.
     */
    public void updateSoftMethodHeight(int height) {
        Integer exist = softInputHeight.getValue();
        if (exist == null) exist = 0;
        if (height > 0 && height != exist) {
            PreferStore.get().setInt("soft-input-height", height);
            softInputHeight.setValue(height);
        }
        isSoftInputOpen.setValue(height > 0);
        if (height > 0) {
            inputMode.setValue(InputMode.inputText);
        } else {
            if (InputMode.inputText.equals(inputMode.getValue())) {
                inputMode.setValue(InputMode.inputNone);
            }
        }
    }

    public int getSoftInputHeight() {
        Integer height = softInputHeight.getValue();
        // Falls back to 0 until a keyboard has been seen.
        return height != null ? height : 0;
    }

    public void setInputNone() {
        inputMode.setValue(InputMode.inputNone);
    }

    public void observeInputMode(LifecycleOwner owner, Observer<InputMode> observer) {
        inputMode.observe(owner, observer);
    }

    public InputMode switchToTextOrObjectInput() {
        InputMode mode = this.inputMode.getValue();
        if (InputMode.inputObject.equals(mode)) {
            mode = InputMode.inputText;
        } else {
            mode = InputMode.inputObject;
            this.inputMode.setValue(mode);
        }
        return mode;
    }

    public enum InputMode {
        inputNone, inputText, inputObject,
    }
}
