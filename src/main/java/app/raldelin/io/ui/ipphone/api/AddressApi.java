/*
 * Retrofit declaration of a POST with no body that fetches an IP token as an IpGetTokenEntity
 * stream.
 */
package app.raldelin.io.ui.ipphone.api;

import app.raldelin.io.ui.ipphone.entity.IpGetTokenEntity;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface AddressApi {
    @POST("Iptel/Api/get_ip_token")
    Observable<IpGetTokenEntity> askIPAddress();
}
