package app.raldelin.io.widget.indexbar;

import com.mcxtzhang.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

/**
 * 索引条的数据处理: 转拼音、按字母排序、取索引字母
 */
public class MyIndexBarDataHelperImpl extends IndexBarDataHelperImpl {
}
