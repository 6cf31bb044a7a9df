/*
 * Shows a category screen with a group of radio-button tabs beside a three-column grid of brand or
 * series entries. initData builds the tabs from the category_title string array, sets up the grid,
 * and requests the categories. On success the brand list is shown, and the five series lists are
 * each rebuilt into sectioned lists: a hot group first, then one group per brand. The tab listener
 * swaps the adapter between these prebuilt lists by tab id and also sets whether a tap searches by
 * brand id or series id. Tab ids are the array indices, so the switch depends on category_title
 * listing its tabs in the order the cases expect.
 */
package com.qualeza.sindex.biz.brandNew.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.brandNew.search.SearchActivity;
import com.qualeza.sindex.model.category.CategoryBean;
import com.qualeza.sindex.model.category.CategoryRsp;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.CategoryRequest;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.peltatec.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 分类界面（品牌、系列、热度）
 * </pre>
 */

public class CategoryActvity extends LoadingStateActivity {

    private TextView searchView;
    private RadioGroup categoryGroup;
    private RecyclerView recycler;

    private CategoryAdapter adapter;
    /**
     * Null until the request succeeds; the tab listener returns early while it is null.
     */
    private CategoryRsp categoryRsp;
    /**
     * Filled by fillSections once the response arrives and empty before that. fillSections appends
     * to these lists without clearing them.
     */
    private List<CategoryBean> seriesList = new ArrayList<>();
    private List<CategoryBean> basketballSeriesList = new ArrayList<>();
    private List<CategoryBean> runningSeriesList = new ArrayList<>();
    private List<CategoryBean> relaxSeriesList = new ArrayList<>();
    private List<CategoryBean> fashionSeriesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithActionBar(R.layout.activity_category, false);
    }

    @Override
    protected void initView() {
        searchView = findViewById(R.id.category_nav_search);
        categoryGroup = findViewById(R.id.category_group);
        recycler = findViewById(R.id.category_recycler);
    }

    @Override
    protected void initData() {
        initCategoryTabs();
        initRecycler();
        loadCategories();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.category_nav_back).setOnClickListener(v -> finish());
        searchView.setOnClickListener(view -> {
            startActivity(new Intent(this, SearchActivity.class));
        });
        categoryGroup.setOnCheckedChangeListener((radioGroup, checkId) -> {
            // A tab change before the data loads has no effect on the grid.
            if (categoryRsp == null) return;
            RadioButton btn = radioGroup.findViewById(checkId);
            // The ids match those set in initCategoryTabs. Tab 0 shows brands; tabs 1 to 5 show
            // series lists. Any tab with an index above 5 shows nothing new.
            switch (btn.getId()) {
                case 0:
                    showCategories(categoryRsp.brands, ProductRspBean.BRAND_ID);
                    break;
                case 1:
                    showCategories(seriesList, ProductRspBean.SERIES_ID);
                    break;
                case 2:
                    showCategories(basketballSeriesList, ProductRspBean.SERIES_ID);
                    break;
                case 3:
                    showCategories(runningSeriesList, ProductRspBean.SERIES_ID);
                    break;
                case 4:
                    showCategories(relaxSeriesList, ProductRspBean.SERIES_ID);
                    break;
                case 5:
                    showCategories(fashionSeriesList, ProductRspBean.SERIES_ID);
                    break;
            }

        });
    }

    /**
     * 初始化商品分类
     */
    private void initCategoryTabs() {
        String[] titles = getResources().getStringArray(R.array.category_title);
        for (int i = 0; i < titles.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            // Using the array index as the view id is what lets the listener's switch map each tab
            // to a list.
            radioButton.setId(i);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(50.0F));
            radioButton.setBackgroundResource(R.drawable.select_category_accent);
            // Removing the button drawable hides the radio circle, so each tab shows only its text
            // over the selector background.
            radioButton.setButtonDrawable(null);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(titles[i]);
            radioButton.setTextColor(getResources().getColorStateList(R.color.select_accent_black));
            radioButton.setTextSize(15);
            // Only the first tab starts checked, which matches the brand list that loadCategories
            // shows first.
            radioButton.setChecked(i == 0);
            categoryGroup.addView(radioButton, layoutParams);
        }
    }

    /**
     * 初始化
     */
    private void initRecycler() {
        adapter = new CategoryAdapter();
        adapter.openLoadAnimation();
        recycler.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span all 3 columns and items take one cell. For example, a header
                // followed by 4 items fills a full-width header row, then a row of 3 items, then a
                // row with 1 item.
                return adapter.getItemViewType(position) == CategoryBean.TYPE_ITEM ? 1 : 3;
            }
        });
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new GridSpacingDecoration(3, DisplayUtils.dp2px(10.0F), true));
    }


    /**
     * 获取分类数据
     */
    private void loadCategories() {
        NetClient.requestNet((code, data, from) -> {
            if (code == ResultCode.SUCCESS) {
                // categoryRsp must be set before fillSections runs, because fillSections reads
                // categoryRsp.brands. The brand list is shown first, as tab 0 shows it.
                categoryRsp = data.parseBody(CategoryRequest.class);
                // Shows the brand list, which tab 0 displays, with searches keyed by brand id.
                showCategories(categoryRsp.brands, ProductRspBean.BRAND_ID);
                // Each series list is turned into its own sectioned list once, so later tab
                // switches only swap lists and make no new request.
                fillSections(categoryRsp.series, seriesList);
                fillSections(categoryRsp.basketball_series, basketballSeriesList);
                fillSections(categoryRsp.running_series, runningSeriesList);
                fillSections(categoryRsp.relaxe_series, relaxSeriesList);
                fillSections(categoryRsp.fashion_series, fashionSeriesList);
            }
        }, new CategoryRequest());
    }

    /**
     * 显示分类
     *
     * @param data       　要显示的列表
     * @param searchType 分类类型: 1系列，２品牌
     */
    private void showCategories(List<CategoryBean> data, int searchType) {
        adapter.setNewData(data);
        adapter.setSearchType(searchType);
    }

    /**
     * Appends header and item rows to sections. First comes a "hot" header with every is_hot item,
     * then, for each brand in response order, a header with that brand's name and its items
     * matched by brand_id. Example: with brands [1 X, 2 Y] and datas [A hot brand 1, B brand 2, C
     * brand 1], sections becomes [hot, A, X, A, C, Y, B]. Hot items therefore appear twice. Items
     * whose brand_id matches no brand are left out, and brands with no items get no header.
     */
    private void fillSections(List<CategoryBean> datas, List<CategoryBean> sections) {
        List<CategoryBean> hotList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            CategoryBean item = datas.get(i);
            if (item.is_hot) {
                hotList.add(item);
            }
        }
        if (hotList.size() > 0) {
            CategoryBean section = new CategoryBean();
            section.viewType = CategoryBean.TYPE_HEAD;
            // The header text is passed to the category_head string format when the row is bound.
            section.headName = "热门";
            sections.add( section);
            sections.addAll(hotList);
        }
        // Depends on categoryRsp having been assigned before this call, as loadCategories does.
        for (int i = 0; i < categoryRsp.brands.size(); i++) {
            CategoryBean section = categoryRsp.brands.get(i);
            List<CategoryBean> list = new ArrayList<>();
            for (int j = 0; j < datas.size(); j++) {
                CategoryBean item = datas.get(j);
                if (section.id == item.brand_id ) {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                CategoryBean sectionItem = new CategoryBean();
                sectionItem.viewType = CategoryBean.TYPE_HEAD;
                sectionItem.headName = section.name;
                sections.add( sectionItem);
                sections.addAll(list);
            }
        }
    }
}
