/*
 * Retrofit service declaring a single GET to att/unlock whose body is typed MockUnlockStatus.
 */
package com.att.deviceunlock.service;

import com.att.deviceunlock.pojo.MockUnlockStatus;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MockableService {

    @GET("att/unlock")
    public Call<MockUnlockStatus> unlock();
}
