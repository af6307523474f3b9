/*
 * Each new instance registers itself with the default RxBus. testRxBusQQQ receives String events
 * tagged with code 10086 and logs them with the instance's name and hash until unRegister is
 * called.
 */
package app.raldelin.io.ui;

import android.util.Log;

import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;

public class TestRxBus {
    private String name;
    public TestRxBus(String name){
        this.name = name;
        RxBus.getDefault().register(this);
    }

    @Subscribe(code = 10086)
    public void testRxBusQQQ(String msg){
        System.out.println(name+":------:"+msg);
        Log.e("TestRxBus",name+":------:"+msg+"::"+hashCode());
    }

    public void unRegister(){
        RxBus.getDefault().unregister(this);
    }
}
