/*
 * Callback through which a screen hands a loaded list of items to a fragment.
 */
package app.raldelin.io.base;

import java.util.List;

/**
 * 界面把取到的数据交给 Fragment
 */
public interface DataListener<T> {
    void onActDataResult(List<T> datas);
}
