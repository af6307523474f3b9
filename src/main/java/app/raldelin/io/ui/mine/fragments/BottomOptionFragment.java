/*
 * Shows a horizontal row of selectable options built from fragment arguments and reports taps to
 * an OptionClickListener. onCreate reads the titles, the background resource ids and the initially
 * selected index. onCreateView then builds the beans, the adapter and the click forwarding in that
 * order, because initView needs the beans and initListener needs the adapter. A tap does not move
 * the selection by itself; it changes only through setSelection.
 */
package app.raldelin.io.ui.mine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.ui.mine.adpters.BottomOptionAdapter;
import app.raldelin.io.ui.mine.beans.BubbleAndThemeOption;
import app.raldelin.io.ui.mine.interfaces.OptionClickListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomOptionFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private List<BubbleAndThemeOption> data = new ArrayList<>();
    private BottomOptionAdapter adapter;

    private OptionClickListener optionClickListener;

    private String[] optionNames;
    private int[] optionBgRes;

    private int selectedPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, since a null Bundle makes these reads throw; missing keys give
        // null arrays or a selected index of 0.
        Bundle args = getArguments();
        optionNames = args.getStringArray("optionTitles");
        optionBgRes = args.getIntArray("resIds");
        selectedPosition = args.getInt("selectedPosition");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bottom_option, container, false);

        initData();
        initView();
        initListener();

        return view;
    }

    private void initData() {
        // Clears data and rebuilds it. The entry matching selectedPosition is the
        // only one flagged selected.
        data.clear();
        // optionBgRes must be at least as long as optionNames, since both arrays are read at index
        // i.
        for (int i= 0;i<optionNames.length;i++){
            BubbleAndThemeOption option = new BubbleAndThemeOption();
            option.setOptionName(optionNames[i]);
            option.setBackgroundResId(optionBgRes[i]);
            if(selectedPosition == i)
                option.setSelected(true);
            else
                option.setSelected(false);
            data.add(option);
        }
    }

    private void initView() {

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BottomOptionAdapter(R.layout.list_item_bubble_and_theme_option,data);

        // The adapter keeps its own selected index, which setSelection and getSelectedPosition
        // read back.
        adapter.setSelectedPosition(selectedPosition);

        recyclerView.setAdapter(adapter);
        // Scrolls so the initially selected option is in view.
        recyclerView.scrollToPosition(selectedPosition);

    }

    private void initListener() {

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only forwards the tapped position; nothing happens if no listener was set.
                if(optionClickListener!=null)
                    optionClickListener.onOptionClick(position);
            }
        });
    }

    public void setOptionClickListener(OptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public void setSelection(int position){
        // Clears the flag on the adapter's current selection before setting the new one, keeping a
        // single flagged bean; both indices must be in range and the view must already exist.
        int i = adapter.getSelectedPosition();
        data.get(i).setSelected(false);
        data.get(position).setSelected(true);
        adapter.setSelectedPosition(position);
        // A full refresh redraws both the old and the new item.
        adapter.notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        // Reads from the adapter, not from selectedPosition, which keeps only the initial value.
        return adapter.getSelectedPosition();
    }
}
