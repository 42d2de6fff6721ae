/*
 * Runs a purchase as three steps called in order: startOrder creates a server order for either the
 * user account or this device and wraps it in OrderPayInfo, checkIfOrderComplete polls the order
 * state, and applyOrder then applies the unlock. Device unlocks rely on DeviceAuthManager for the
 * device details, for storing the order id and for attaching the fetched auth data. User unlocks
 * refresh the login through UserServer.
 */
package com.quavetia.app.transfer.utils;

import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.bo.OrderState;
import com.quavetia.app.base.bo.product.AppProduct;
import com.quavetia.app.base.bo.user.DeviceInfoAndroid;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.bo.OrderStartInfo;
import com.quavetia.app.transfer.busyness.device.DeviceAuthManager;
import com.quavetia.app.transfer.busyness.server.DTServer;
import com.quavetia.app.transfer.enums.AuthType;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class PayOrderUtil {

    public static Single<OrderPayInfo> startOrder(DeviceAuthManager authManager, OrderStartInfo startInfo) {
        DeviceInfoAndroid device = authManager.getDevice();

        AuthType authType = startInfo.getAuthType();
        CashPayType payType = startInfo.getPayType();
        AppProduct product = startInfo.getProduct();
        String androidId = device.androidId;
        // This error stays the result when the auth type is neither user nor device, for example
        // null.
        Single<BuyResponse> single = Single.error(new BizException("请选择解锁方式"));

        if (AuthType.user.equals(authType)) {
            single = DTServer.get().buyVip(product.getId(), payType);

        } else if (AuthType.device.equals(authType)) {
            single = DTServer.get().buyDevice(androidId, device.buildBrand, device.buildModel, payType, product.getId());
        }

        return single.map(response -> {
            if (AuthType.device.equals(authType)) {
                // If the manager refuses to store a device order's id, the Single fails with a
                // BizException instead of emitting OrderPayInfo.
                if (!authManager.storeOrderId(response.getOrderId())) {
                    throw new BizException("本机暂不支持该解锁方式");
                }
            }
            return new OrderPayInfo(startInfo, response.getOrderId(), response.getPayToken(), androidId);
        });
    }

    public static Single<Boolean> checkIfOrderComplete(OrderPayInfo payInfo) {
        // Ticks 0, 1, 2 and so on come one second apart, and takeUntil still passes tick 4, so at
        // most five state requests go out. The first final state wins; if none arrives,
        // firstOrError fails with NoSuchElementException.
        return Observable.interval(1, 1, TimeUnit.SECONDS).takeUntil(integer -> integer > 3)
                .flatMap(aLong -> DTServer.get().getOrderState(payInfo.getOrderId()).toObservable())
                .filter(orderState -> {
                    Logger.d("PayOrderUtil", "check out order state : " + orderState.name());
                    return orderState.isFinalState;
                })
                .firstOrError()
                .map(orderState -> {
                    Logger.d("PayOrderUtil", "final state --> " + orderState.name());
                    // Any final state other than complete yields false.
                    return OrderState.complete.equals(orderState);
                });
    }

    public static Single<Boolean> applyOrder(OrderPayInfo payInfo, DeviceAuthManager authManager) {
        String androidId = payInfo.getAndroidId();
        AuthType authType = payInfo.getAuthType();
        long orderId = payInfo.getOrderId();

        if (AuthType.device.equals(authType)) {
            return DTServer.get().fetchAuthInfo(orderId, androidId).map(authData -> {
                authManager.attachAuthKey(authData);
                return true;
            });

        } else if (AuthType.user.equals(authType)) {
            return UserServer.get().updateLogin().map(userAccount -> true);

        } else {
            return Single.error(new BizException("解锁方式错误"));
        }
    }
}
