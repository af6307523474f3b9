/*
 * Wraps AddressApi for the MVP layer. It creates the Retrofit API on first use and hands the token
 * request to subscribeBindLife together with the caller's observer and transformer.
 */
package app.raldelin.io.ui.ipphone.api;

import app.raldelin.io.ui.ipphone.utils.RetrofitUtils;

import com.app.base.mvp.BaseModule;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class AddressModel extends BaseModule {
    AddressApi addressApi;
    private AddressApi getAddressApi(){
        // Created once from RetrofitUtils on first use, then reused for later requests.
        if (addressApi == null){
            addressApi = RetrofitUtils.getIns().getAddressApi();
        }
        return addressApi;
    }

    public void askIPaddress(Observer o, ObservableTransformer tfm) {
        Observable observable = getAddressApi().askIPAddress();
        subscribeBindLife(observable, o, tfm);
    }
}
