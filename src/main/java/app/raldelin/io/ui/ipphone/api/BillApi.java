/*
 * Retrofit declarations for paged bill listing and bill deletion, both sent as form-encoded POSTs.
 */
package app.raldelin.io.ui.ipphone.api;

import app.raldelin.io.ui.ipphone.entity.BillEntity;

import com.app.base.utils.rxnet.HttpResultBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BillApi {

    /**
     * The page number is sent as a form field, not as a query parameter.
     */
    @FormUrlEncoded
    @POST("Stripe/Api/get_bill")
    Observable<BillEntity> askBillList(@Field("page") int page);

    /**
     * Deletes one bill by its billid and returns the generic result wrapper rather than a bill
     * entity.
     */
    @FormUrlEncoded
    @POST("Stripe/Api/del_bill")
    Observable<HttpResultBean> deleteBill(@Field("billid") String billid);

}
