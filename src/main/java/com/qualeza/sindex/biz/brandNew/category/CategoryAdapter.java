/*
 * Renders the category grid's mixed rows, choosing head_item_category for TYPE_HEAD beans and
 * item_category for TYPE_ITEM beans from each bean's viewType. Header rows show headName through
 * the category_head format. Item rows load image_url with Glide and show the name. Tapping an
 * item's image opens ProductListActivity with the current searchType, the item id as a String, and
 * the name. searchType is read when the tap happens, so it follows the most recent setSearchType
 * call made by the activity.
 */
package com.qualeza.sindex.biz.brandNew.category;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.qualeza.sindex.R;
import com.qualeza.sindex.biz.brandNew.product.ProductListActivity;
import com.qualeza.sindex.model.category.CategoryBean;
import com.easemob.easeui.glide.GlideApp;

public class CategoryAdapter extends BaseQuickAdapter<CategoryBean, BaseViewHolder> {
   /**
    * Holds the ProductRspBean brand or series id constant set by the activity. It is 0 until
    * setSearchType is called.
    */
   private int searchType;

    public CategoryAdapter() {
        // Starts with no data; the activity supplies rows later through setNewData.
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<CategoryBean>() {
            @Override
            protected int getItemType(CategoryBean entity) {
                //根据你的实体类来判断布局类型
                return entity.viewType ;
            }
        });

        //第一个参数上需要对应实体类中的布局类型字段
        getMultiTypeDelegate()
                .registerItemType(CategoryBean.TYPE_HEAD,R.layout.head_item_category)
                .registerItemType(CategoryBean.TYPE_ITEM,R.layout.item_category);

    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryBean item) {
        switch (helper.getItemViewType()) {
            case CategoryBean.TYPE_HEAD: // 分割头
                // The header label comes from filling the category_head resource with headName.
                helper.setText(R.id.head_item_category_text, mContext.getString(R.string.category_head, item.headName));
                break;
            case CategoryBean.TYPE_ITEM: // 内容
                ImageView imageView = helper.getView(R.id.item_category_image);
                GlideApp.with(mContext).load(item.image_url)
                        .placeholder(R.drawable.image_default_bg).into(imageView);
                TextView textName = helper.getView(R.id.item_category_text);
                textName.setText(item.name);
                // Only the image is clickable. The listener is set again on every bind, so a
                // recycled row opens the item it currently shows.
                imageView.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("searchType", searchType);
                    // The id is sent as a String extra, not an int.
                    intent.putExtra("searchId", item.id+"");
                    intent.putExtra("searchText", item.name );
                    mContext.startActivity(intent);
                });
        }
    }
}
