/*
 * Previews chat bubble styles on four fixed sample messages in a vertical list. initData builds
 * the messages from string resources, and the entries at indices 1 and 3 also carry the logged-in
 * user's headsmall image. changePreview restyles those two entries for a chosen style index and
 * refreshes the adapter. A call made before the view exists is remembered in pos and applied once
 * initView finishes. changeBackground tints the list with the theme's divider color.
 */
package app.raldelin.io.ui.mine.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.mine.adpters.TextMessageAdapter;
import app.raldelin.io.ui.mine.beans.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class BubbleFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private TextMessageAdapter adapter;
    private List<TextMessage> data  = new ArrayList<>();
    private View view;

    /**
     * Set only after the adapter exists; changePreview checks it to defer work that would
     * otherwise touch a null adapter.
     */
    private boolean hasInit = false;

    /**
     * Style index waiting to be applied; it defaults to 0, so the first display runs case 0 unless
     * changePreview was called earlier.
     */
    private int pos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bubble,container,false);
        initData();
        initView();
        return view;
    }

    private void initData(){
        // Items built with 1 (indices 0 and 2) keep their initial look; only the items built with
        // 2 (indices 1 and 3) are restyled later.
        TextMessage tm1 = new TextMessage(1);
        tm1.setBackgroundRes(R.drawable.common_friend_message_bg);
        tm1.setTextColor(Color.BLACK);
        tm1.setText(getString(R.string.bubble_tip_1));
        data.add(tm1);

        TextMessage tm2 = new TextMessage(2);
        tm2.setTextColor(Color.BLACK);
        tm2.setText(getString(R.string.bubble_tip_2));
        tm2.setBackgroundRes(R.drawable.common_message_bg);
        // Needs a current login object from the application singleton.
        tm2.setUserIcon(BMapApiApp.getInstance().getLogin().headsmall);
        data.add(tm2);

        TextMessage tm3 = new TextMessage(1);
        tm3.setBackgroundRes(R.drawable.common_friend_message_bg);
        tm3.setTextColor(Color.BLACK);
        tm3.setText(getString(R.string.bubble_tip_3));
        data.add(tm3);

        TextMessage tm4 = new TextMessage(2);
        tm4.setBackgroundRes(R.drawable.common_message_bg);
        tm4.setTextColor(Color.BLACK);
        tm4.setText(getString(R.string.bubble_tip_4));
        tm4.setUserIcon(BMapApiApp.getInstance().getLogin().headsmall);
        data.add(tm4);
    }

    private void initView(){
        mRecyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TextMessageAdapter(data);
        mRecyclerView.setAdapter(adapter);

        // Set before calling changePreview, so the call passes its guard instead of deferring
        // again.
        hasInit = true ;
        // Replaces the initial common_message_bg on items 1 and 3; with pos 0, for instance, they
        // get common_message_bg_d.
        changePreview(pos);
    }

    public void changePreview(int pos){

        if(!hasInit){
            this.pos = pos;
            return;
        }

        // Cases 0 to 3 each pick a background and text colour, e.g. 2 gives green bubbles with
        // white text; any other value leaves the styles as they are but still refreshes.
        switch(pos){
            case 0:{
                data.get(1).setBackgroundRes(R.drawable.common_message_bg_d);
                data.get(1).setTextColor(Color.BLACK);
                data.get(3).setBackgroundRes(R.drawable.common_message_bg_d);
                data.get(3).setTextColor(Color.BLACK);
                break;
            }
            case 1:{
                data.get(1).setBackgroundRes(R.drawable.message_bg_black);
                data.get(1).setTextColor(Color.WHITE);
                data.get(3).setBackgroundRes(R.drawable.message_bg_black);
                data.get(3).setTextColor(Color.WHITE);
                break;
            }
            case 2:{
                data.get(1).setBackgroundRes(R.drawable.message_bg_green);
                data.get(1).setTextColor(Color.WHITE);
                data.get(3).setBackgroundRes(R.drawable.message_bg_green);
                data.get(3).setTextColor(Color.WHITE);
                break;
            }
            case 3:{
                data.get(1).setBackgroundRes(R.drawable.message_bg_yellow);
                data.get(1).setTextColor(Color.BLACK);
                data.get(3).setBackgroundRes(R.drawable.message_bg_yellow);
                data.get(3).setTextColor(Color.BLACK);
                break;
            }
            default:break;
        }
        adapter.notifyDataSetChanged();
    }

    public void changeBackground(){
        // Needs the view to exist, because mRecyclerView is null until initView; the colour is
        // resolved from the theme attribute at call time.
        mRecyclerView.setBackgroundColor(ThemeResourceHelper.getInstance(getContext()).getColorByAttr(R.attr.theme_divider_color));
    }

}
