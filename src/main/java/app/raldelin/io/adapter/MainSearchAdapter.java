/*
 * Binds a list of search results to ListView rows, each showing a letter header on the first row
 * of its group, a display name with every match of the search text colored, and either one avatar
 * or a grid of member images for group chats. getView finds a row's section from the first
 * character of its sortKey and asks getPositionForSection for the first row with that section to
 * decide whether to show the header. The name passes through setColorfulText, which uses
 * getSubString to find match starts and colors each one. updateListView swaps the shared list
 * field that every method reads on each call and then asks the list to redraw.
 */
package app.raldelin.io.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.entity.MainSearchEntity;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.theme.ThemeResourceHelper;

import com.app.base.image.ImgLoadUtils;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描      述: 搜索 Adapter
 */
public class MainSearchAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Used to inflate rows, read strings and colors, and start image loads.
     */
    private Context mContext;
    /**
     * Backs every other method; getCount dereferences it directly, so the constructor and
     * updateListView need a non-null list.
     */
    private List<MainSearchEntity> list = null;
    ThemeResourceHelper helper;

    public MainSearchAdapter(Context mContext, List<MainSearchEntity> list) {
        this.mContext = mContext;
        this.list = list;
        helper = ThemeResourceHelper.getInstance(mContext);
    }

    /**
     * 更新数据源
     */
    public void updateListView(List<MainSearchEntity> list) {
        // Keeps the caller's list object itself, so the caller's later edits to it show up the
        // next time the list redraws.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 总长度
     */
    public int getCount() {
        return this.list.size();
    }

    /**
     * item
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * id
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the entity.
        return position;
    }

    /**
     * 数据处理
     */
    @Override
    public View getView(int item, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final MainSearchEntity mContent = list.get(item);
        //复用
        if (view != null && ((ViewHolder) view.getTag()).mTag == item) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
            viewHolder.mHeadrIcon = view.findViewById(R.id.headerimage);
            viewHolder.mNameTextView = view.findViewById(R.id.username);
            viewHolder.index = view.findViewById(R.id.sortKey);
            viewHolder.indexLayout = view.findViewById(R.id.grouplayout);
            viewHolder.mSignTextView = view.findViewById(R.id.prompt);
            viewHolder.newFriendsIcon = view.findViewById(R.id.new_notify);
            viewHolder.mGroupHeaderLayout = view.findViewById(R.id.group_header);
            viewHolder.mTag = item;
            view.setTag(viewHolder);
        }
        /** 根据position获取分类的首字母的Char ascii值 */
        int section = getSectionForPosition(item);

        /** 属性初始化 */
        viewHolder.mSignTextView.setVisibility(View.GONE);

        /** 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现 */
        if (item == getPositionForSection(section)) {
            viewHolder.indexLayout.setVisibility(View.VISIBLE);
            viewHolder.index.setVisibility(View.VISIBLE);
            // Even the first row of a group hides the header when it has no key text to show.
            if (mContent.sortKey == null || mContent.sortKey.equals("")) {
                viewHolder.indexLayout.setVisibility(View.GONE);
                viewHolder.index.setVisibility(View.GONE);
            } else {
                viewHolder.index.setText(mContent.sortKey);
            }
        } else {
            viewHolder.indexLayout.setVisibility(View.GONE);
            viewHolder.index.setVisibility(View.GONE);

        }

        String maskname = null;
        mContent.searchContent.length();

        /** 昵称处理 */
        if (!TextUtils.isEmpty(mContent.remarkname)) {
            // Example: remarkname "Tom" and nickname "Jack" give "Tom(" plus the nickname label
            // string, then ":Jack)".
            maskname = mContent.remarkname + "(" + mContext.getResources().getString(R.string.nickname) + ":" + mContent.nickname + ")";
        } else {
            maskname = mContent.nickname == null ? "" : mContent.nickname;
        }

        maskname.contains(mContent.searchContent);
        // An empty name skips setText, so the name view keeps whatever text it already held.
        if (!TextUtils.isEmpty(maskname)) {
            setColorfulText(viewHolder.mNameTextView, maskname, mContent.searchContent);
        }
        viewHolder.mSignTextView.setVisibility(View.GONE);

        // Mode 1 loads an avatar only when headSmall is non-empty, sending typeChat 300 to the
        // grid path; mode 2 shows content when present and always goes through initRoomHead.
        if (mContent.olwerModle == 1) {
            viewHolder.mGroupHeaderLayout.setVisibility(View.GONE);
            viewHolder.mHeadrIcon.setVisibility(View.VISIBLE);
            if (mContent.headSmall != null && !mContent.headSmall.equals("")) {
                if (mContent.typeChat == 300) {
                    viewHolder.mGroupHeaderLayout.setVisibility(View.VISIBLE);
                    viewHolder.mHeadrIcon.setVisibility(View.GONE);
                    initRoomHead(viewHolder, mContent);
                } else {
                    ImgLoadUtils.loadDefaleId(mContext, viewHolder.mHeadrIcon, mContent.headSmall, R.drawable.contact_default_header);
                }
            }
        } else if (mContent.olwerModle == 2) {
            if (!TextUtils.isEmpty(mContent.content)) {
                viewHolder.mSignTextView.setVisibility(View.VISIBLE);
                viewHolder.mSignTextView.setText(mContent.content);
            }
            initRoomHead(viewHolder, mContent);
        }
        return view;
    }

    /**
     * For typeChat 300, member ids cached in UserImgCache under the row's uid are used first;
     * without them, the comma-separated headSmall list is used. Other chat types get a single
     * avatar with the default user placeholder.
     */
    private void initRoomHead(ViewHolder viewHolder, MainSearchEntity mContent) {
        if (mContent.typeChat == 300) {
            String cache = UserImgCache.getCache().getRoomUserIds(mContent.uid);
            if (TextUtils.isEmpty(cache)) {
                if (!TextUtils.isEmpty(mContent.headSmall)) {
                    // Example: "u1,u2,u3" becomes three URLs for the combined grid.
                    String[] split = mContent.headSmall.split(",");

                    if (split.length < 1) {
                        viewHolder.mGroupHeaderLayout.setVisibility(View.GONE);
                        viewHolder.mHeadrIcon.setVisibility(View.VISIBLE);
                        ImgLoadUtils.loadDefaleId(mContext, viewHolder.mHeadrIcon,
                                split[0], R.drawable.default_room_img);
                    } else {
                        viewHolder.mGroupHeaderLayout.setVisibility(View.VISIBLE);
                        viewHolder.mHeadrIcon.setVisibility(View.GONE);

                        // Builds a 180-size composite in the WechatLayoutManager layout, with a
                        // 10-wide light gray gap, into the group image view, using a placeholder
                        // for images not yet loaded.
                        CombineBitmap.init(mContext)
                                .setLayoutManager(new WechatLayoutManager())
                                .setSize(180 )
                                .setUrls(split)
                                .setImageView(viewHolder.mGroupHeaderLayout)
                                .setGap(10)
                                .setGapColor(Color.parseColor("#E8E8E8"))
                                .setPlaceholder(R.mipmap.default_user)
                                .build();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(cache)) {
                    UserImgCache.getCache().getRoomUserIds(mContent.uid);
                    String[] split = cache.split(",");
                    // The grid takes at most nine images: twelve cached ids give an array of nine,
                    // filled from the first nine ids.
                    String[] urlPargame = new String[split.length > 9 ? 9 : split.length];
                    for (int i = 0; i < urlPargame.length; i++) {
                        // Each member id is turned into an image address through the same cache.
                        urlPargame[i] = UserImgCache.getCache().getImg(split[i]);
                        Log.d("dfcewferferferfer", "image: " + urlPargame[i]);
                    }
                    CombineBitmap.init(mContext)
                            .setLayoutManager(new WechatLayoutManager())
                            .setSize(180)
                            .setUrls(urlPargame)
                            .setImageView(viewHolder.mGroupHeaderLayout)
                            .setGap(10)
                            .setGapColor(Color.parseColor("#E8E8E8"))
                            .setPlaceholder(R.mipmap.default_user)
                            .build();
                } else {
                    viewHolder.mGroupHeaderLayout.setVisibility(View.GONE);
                    viewHolder.mHeadrIcon.setVisibility(View.VISIBLE);
                    ImgLoadUtils.loadDefaleId(mContext, viewHolder.mHeadrIcon,
                            "", R.mipmap.default_group);
                }
            }

        } else {
            // Non-group rows always switch back to the single avatar view, which undoes any grid a
            // reused row showed.
            viewHolder.mGroupHeaderLayout.setVisibility(View.GONE);
            viewHolder.mHeadrIcon.setVisibility(View.VISIBLE);
            ImgLoadUtils.loadDefaleId(mContext, viewHolder.mHeadrIcon,
                    mContent.headSmall, R.mipmap.default_user);
        }
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Uses the raw first character of sortKey, without upper-casing; a null entry or empty key
        // yields 0.
        int a = 0;
        if (list.get(position) != null && !(list.get(position).sortKey == null || list.get(position).sortKey.equals(""))) {
            a = list.get(position).sortKey.charAt(0);
        }
        return a;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan run once per bound row, so a long list costs a full pass for each row
        // drawn.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i) != null) {
                String sortStr = list.get(i).sortKey;
                if (sortStr == null || sortStr.equals("")) {
                    continue;
                }
                // The first character is upper-cased before comparing, so "a…" matches section 65.
                int sortc = list.get(i).sortKey.toUpperCase().charAt(0);
                if (sortc == section) {
                    return i;
                }
            }
        }
        // -1 when no row has a non-empty key starting with that character.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied; the adapter itself uses only the two position methods
        // above.
        return null;
    }

    /**
     * ViewHolder
     */
    final static class ViewHolder {

        /**
         * Holds the row's child views so they are looked up once per inflation.
         */
        public ImageView mHeadrIcon;
        public TextView mNameTextView;
        public TextView mSignTextView;
        public TextView newFriendsIcon;
        public RelativeLayout contactLayout;
        public RelativeLayout indexLayout;
        public TextView index;
        /**
         * Position the row was inflated for, checked by getView's reuse test.
         */
        public int mTag;
        /**
         * Target of the combined group image; it is shown and the single avatar hidden when a grid
         * is drawn.
         */
        public ImageView mGroupHeaderLayout;
    }


    /**
     * 获取所有子字符串起始位置
     *
     * @param word     原字符节点
     * @param keyWords 包含的搜索字条
     */
    public List<Integer> getSubString(String word, String keyWords) {
        // Null, not an empty list, for an empty word or keyword; setColorfulText treats both the
        // same way.
        if (word == null || word.equals("")) {
            return null;
        }
        if (keyWords == null || keyWords.equals("")) {
            return null;
        }
        List<Integer> pointers = new ArrayList<Integer>();
        int fromIndex = 0;
        while (true) {
            // Matches do not overlap: "aaaa" with "aa" gives 0 and 2, since the search resumes
            // after each match.
            int pos = word.indexOf(keyWords, fromIndex);
            if (pos == -1) {
                return pointers;
            }
            pointers.add(pos);
            fromIndex = pos + keyWords.length();
        }
    }

    /**
     * 局部着色处理
     */
    private void setColorfulText(TextView view, String word, String keyWords) {
        // Example: "Anna Ann" with "Ann" gives starts 0 and 5, colored over [0,3) and [5,8).
        List<Integer> poisitons = getSubString(word, keyWords);
        if (poisitons != null && poisitons.size() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(word);
            for (int i = 0; i < poisitons.size(); i++) {
                // A new span object is made for each match, because one span instance can cover
                // only one range in a builder.
                ForegroundColorSpan span = new ForegroundColorSpan(
                        mContext.getResources().getColor(R.color.search_matcher_color));
                builder.setSpan(span, poisitons.get(i),
                        poisitons.get(i) + keyWords.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            view.setText(builder);
        } else {
            // With no match the plain string is set, which drops any colored spans the view showed
            // before.
            view.setText(word);
        }
    }


}
