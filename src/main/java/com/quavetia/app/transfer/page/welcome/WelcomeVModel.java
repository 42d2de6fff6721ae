/*
 * Holds launch state shared by WelcomeActivity and UserAgreeFragment: whether the user has agreed,
 * the publish info fetched from the server, and a derived ready flag. Each setter recomputes
 * readiness, so ready becomes true only once agreement is true and update info is non-null, in
 * whichever order they arrive. The constructor seeds the agreement from PreferStore and starts the
 * fetch immediately.
 */
package com.quavetia.app.transfer.page.welcome;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.transfer.busyness.store.PreferStore;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/*
 * 用于在欢迎页面进行启动所需的操作辅助，包括：
 * 请求用户协议授权
 * 请求服务端，是否有新版本发布
 */
public class WelcomeVModel extends ViewModel {

    public final MutableLiveData<Long> pageCreateTime = new MutableLiveData<>(System.currentTimeMillis());
    public final MutableLiveData<Boolean> hasAgree = new MutableLiveData<>(false);
    public final MutableLiveData<AppPublishInfo> updateInfo = new MutableLiveData<>(null);
    public final MutableLiveData<Boolean> isReady = new MutableLiveData<>(false);

    public WelcomeVModel(){
        // Runs before any observer exists, so the stored answer becomes the first value observers
        // receive.
        setUserAgree(PreferStore.get().getBoolean("agree-protocol-20230531", false));
        fetchStartData();
    }

    public void observeReady(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer){
        isReady.observe(owner, observer);
    }

    public void observeUserAgree(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer){
        hasAgree.observe(owner, observer);
    }

    public void onPageCreate(){
        pageCreateTime.setValue(System.currentTimeMillis());
    }

    public long getPageKeepTime(){
        final long current = System.currentTimeMillis();
        // requireNonNull holds because pageCreateTime starts with a timestamp and this class only
        // ever sets it to another.
        return current - Objects.requireNonNull(pageCreateTime.getValue());
    }

    /**
     * A failed request falls back to AppPublishInfo.noUpdate(), so readiness still depends only on
     * agreement. Results are moved to the main thread because setValue must be called there.
     */
    public final void fetchStartData(){
        // 检查应用更新信息 ...
        UserServer.get().checkStartData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::setUpdateInfo,
                        error -> setUpdateInfo(AppPublishInfo.noUpdate())
                );
    }

    public void setUserAgree(boolean isAgree){
        hasAgree.setValue(isAgree);
        checkIsReady();
    }

    public final void setUpdateInfo(@NonNull AppPublishInfo info){
        updateInfo.setValue(info);
        checkIsReady();
    }

    /**
     * For example, agreement true with info still null gives false; a later setUpdateInfo reruns
     * this and gives true.
     */
    public final void checkIsReady(){
        final boolean ready = Objects.requireNonNull(hasAgree.getValue()) &&
                updateInfo.getValue() != null;
        isReady.setValue(ready);
    }

    @Nullable
    public AppPublishInfo getUpdateInfo(){
        return updateInfo.getValue();
    }

}// class end.
