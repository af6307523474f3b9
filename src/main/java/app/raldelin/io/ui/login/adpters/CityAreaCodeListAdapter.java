/*
 * Shows City entries as rows of name and calling code and filters them by a typed query, coloring
 * the matched text. CityFilter copies the full list into originalData on its first run, matches
 * the name case-insensitively and the code as typed, and stores the query in colorString, which
 * convert reads to highlight. publishResults swaps mData and calls setSearchLayout on the host, so
 * mContext must be a ChooseAreaActivity or the cast fails.
 */
package app.raldelin.io.ui.login.adpters;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.raldelin.io.R;
import app.raldelin.io.ui.login.ChooseAreaActivity;
import app.raldelin.io.ui.login.beans.City;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CityAreaCodeListAdapter extends BaseQuickAdapter<City, BaseViewHolder>  implements Filterable {

    private Object mLock = new Object();
    /**
     * Set once from mData on the first filtering pass; nothing in this class resets it, so it
     * stays the source for every search.
     */
    private List<City> originalData; //搜索用的缓存
    /**
     * Query of the last filter pass; empty means rows are drawn without highlight.
     */
    private String colorString="";
    private CityFilter cityFilter;

    public CityAreaCodeListAdapter(int layoutResId, @Nullable List<City> data) {
        super(layoutResId, data);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void convert(BaseViewHolder viewHolder, City city) {
        String cityName=city.getCityName();
        String cityCode=city.getCityCode();

        // Highlighting is case-sensitive while filtering is not: query "chi" lets "China" through
        // the filter, but contains fails here, so the last branch shows plain text. Only the first
        // occurrence is colored.
        if(!colorString.equals("")){
            // 如果包含这个字串
            if (cityName.contains( colorString)) {
                int length = colorString.length();
                // 获取这个字串在字符串中的位置
                int index = cityName.indexOf(colorString);
                SpannableStringBuilder builder = new SpannableStringBuilder(cityName);
                builder.setSpan(new ForegroundColorSpan(Color.rgb(116,153,233)), index, index + length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.setText(R.id.text_area, builder);
                viewHolder.setText(R.id.text_num, cityCode);
            }
            // 如果包含这个字串
            if (cityCode.contains( colorString)) {
                int length = colorString.length();
                // 获取这个字串在字符串中的位置
                int index = cityCode.indexOf(colorString);
                SpannableStringBuilder builder = new SpannableStringBuilder(cityCode );
                builder.setSpan(new ForegroundColorSpan(Color.rgb(116,153,233)), index, index + length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.setText(R.id.text_area, cityName );
                viewHolder.setText(R.id.text_num, builder);
            }
            // 大小写不同的匹配不高亮，但仍需显示
            if (!cityName.contains(colorString) && !cityCode.contains(colorString)) {
                viewHolder.setText(R.id.text_area, cityName );
                viewHolder.setText(R.id.text_num, cityCode);
            }
        }else{
            viewHolder.setText(R.id.text_area, cityName );
            viewHolder.setText(R.id.text_num, cityCode);
        }
    }

    @Override
    public Filter getFilter() {
        if (cityFilter == null) {
            cityFilter = new CityFilter();
        }
        return cityFilter;
    }


    public class CityFilter extends Filter {
        // 该方法不能在这里执行UI操作（子线程）
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            Log.e("CityFilter", "performFiltering: " + prefix );
            colorString=prefix.toString().trim();
            FilterResults results = new FilterResults();

            // Must copy the unfiltered list before publishResults first replaces mData, otherwise
            // the full list would be lost.
            if (originalData == null) {
                originalData = new ArrayList<>(mData);
            }
            colorString= prefix.toString();
            // An empty query returns an empty result with count 0, which publishResults treats as
            // restoring originalData.
            if (TextUtils.isEmpty(prefix)) {
                synchronized (mLock) {
                    List<City> list = new ArrayList<City>();

                    results.values = list;
                    results.count = list.size();
                    return results;
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final List<City> values = originalData;
                final int count = values.size();
                List<City> newValues = new ArrayList<City>();

                for (int i = 0; i < count; i++) {
                    final City d = values.get(i);
                    // The code is compared with the lowercased query, which leaves digits and '+'
                    // unchanged, e.g. "86" matches a code of "+86".
                    if (d.getCityName().toLowerCase().contains(prefixString) || d.getCityCode().contains(prefixString)) {
                        newValues.add(d);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                return results;
            }
        }

        //直接返回adapter ui操作
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.e( "CityFilter", "publishResults: " );
            mData = (List<City>) results.values;
            // Hits replace the list; a non-empty query with no hits shows an empty list and
            // setSearchLayout(true); an empty query brings back the full list.
            if(results.count>0){
                ((ChooseAreaActivity) mContext).setSearchLayout(false);
                notifyDataSetChanged();
            }
            else if(constraint.length()!=0){
                ((ChooseAreaActivity) mContext).setSearchLayout(true);
                notifyDataSetChanged();
            }
            else{
                mData =originalData;
                ((ChooseAreaActivity) mContext).setSearchLayout(false);
                notifyDataSetChanged();
            }


        }
    }



}
