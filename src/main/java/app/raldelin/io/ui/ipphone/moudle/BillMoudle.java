/*
 * Issues two bill requests, a paged list and a delete by phone number, by passing each BillApi
 * call's result to BaseModule.subscribeBindLife with the caller's observer and transformer.
 */
package app.raldelin.io.ui.ipphone.moudle;

import app.raldelin.io.ui.ipphone.api.BillApi;
import app.raldelin.io.ui.ipphone.utils.RetrofitUtils;

import com.app.base.mvp.BaseModule;

import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class BillMoudle extends BaseModule {
    private BillApi billApi;
    /**
     * Fetched from RetrofitUtils on first use, then reused for every later request.
     */
    private BillApi getBillApi(){
        if (billApi == null){
            billApi = RetrofitUtils.getIns().getBillApi();
        }
        return billApi;
    }

    public void askBillList(int page, Observer observer, ObservableTransformer observableTransformer) {
        subscribeBindLife(getBillApi().askBillList(page), observer, observableTransformer);
    }

    public void deleteBill(String phone, Observer observer, ObservableTransformer observableTransformer) {
        subscribeBindLife(getBillApi().deleteBill(phone), observer, observableTransformer);
    }
}
