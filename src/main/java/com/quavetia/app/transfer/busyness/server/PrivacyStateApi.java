/*
 * Declares the Retrofit endpoint that loads privacy items of a given type; DTServer builds it with
 * the same client and base URL as DTService.
 */
package com.quavetia.app.transfer.busyness.server;

import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.transfer.bo.PrivacyItem;
import com.quavetia.app.transfer.enums.PrivacyType;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PrivacyStateApi {

    @GET("/dt/privacy/state/load-all/by-type")
    Single<HttpResult<List<PrivacyItem>>> loadPrivacyByType(@Query("type") PrivacyType type);

}
