/*
 * Message center that shows server messages in a pull-to-refresh list with paging. refresh resets
 * page to 1, loads the first page, and toggles between the list and an empty icon. loadMore
 * requests page+1 and advances page only when items arrive; an empty result marks the list as
 * having no more data. Both request paths share the page field. Tapping a message routes on its
 * resource_type to a web page, trade records, order or product detail, the coupon list or the
 * privacy policy, and any other type shows the content as a toast.
 */
package com.qualeza.sindex.biz.personal.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.order.detail.OrderDetailActivity;
import com.qualeza.sindex.biz.personal.coupon.CouponActivity;
import com.qualeza.sindex.biz.personal.trade.TradeRecordActivity;
import com.qualeza.sindex.model.personal.MessageBean;
import com.qualeza.sindex.net.CachePolicy;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.account.MessagesRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.peltatec.base.view.PeltaTecListView;

import java.util.List;

/**
 * <p>消息中心</p>
 */
public class MessagesActivity extends LoadingStateActivity {

    private PeltaTecListView listView;
    /**
     * Last page loaded so far. loadMore always asks for page+1.
     */
    private int page;
    private MessageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ImageView emptyIcon;


    private void loadMore(){
        NetClient.request((resultCode, response, from) -> {
            if(resultCode==ResultCode.SUCCESS && response.success){
                List<MessageBean> messageBeans=response.parseBody(MessagesRequest.class);
                // A null body counts as zero items, so it takes the no-more-data path.
                int size=messageBeans!=null?messageBeans.size():0;
                if(size>0){
                    // Called with false here, while refresh passes true for its first-page data.
                    adapter.setData(messageBeans,false);
                    page++;
                }else{
                    // Returns before loadComplete, so noMoreData is the last call made for this
                    // load.
                    listView.noMoreData();
                    return;
                }

            }
            // Reached after a successful page with items and after any failure. On failure page is
            // unchanged, so the next load-more retries the same page.
            listView.loadComplete();
        }, CachePolicy.ONLY_NET,new MessagesRequest(page+1));
    }

    private void refresh(){
        // Set before the request goes out, so a load-more that starts before the response arrives
        // asks for page 2. Example: refresh sets 1, a successful load-more makes it 2, and the
        // next load-more asks for 3.
        page=1;
        NetClient.request((resultCode, response, from) -> {
            if(resultCode==ResultCode.SUCCESS && response.success){
                List<MessageBean> messageBeans=response.parseBody(MessagesRequest.class);
                int size=messageBeans!=null?messageBeans.size():0;
                if(size>0){
                    adapter.setData(messageBeans,true);
                    emptyIcon.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    emptyIcon.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }
            // Runs for success and failure alike, so the pull-to-refresh spinner always stops.
            refreshLayout.setRefreshing(false);
            listView.loadComplete();
        }, CachePolicy.ONLY_NET,new MessagesRequest(page));
    }

    @Override
    protected void initView() {
        emptyIcon=findViewById(R.id.empty_icon);
        listView = findViewById(R.id.listview);
        refreshLayout = findViewById(R.id.index_layout_refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        listView.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initData() {
        setTitle("我的消息");
        page=1;
        adapter=new MessageAdapter(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refresh();
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this::refresh);
        listView.setOnLoadMoreListener(() -> {
            // Puts the list footer into its loading state before the request is sent.
            listView.startLoading();
            loadMore();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MessageBean messageItem=adapter.getItem(position);
            Intent intent;
            // equals is called on resource_type itself, so every message needs a non-null type.
            if(messageItem.resource_type.equals("Url")){
                IntentNavigator.openWeb(this,messageItem.url,"",false);
            }else if(messageItem.resource_type.equals("UserWithdraw")){
                intent=new Intent(this, TradeRecordActivity.class);
                startActivity(intent);
            }else if(messageItem.resource_type.equals("ShoeOrder")){
                IntentNavigator.openOrderDetail(this, messageItem.resource_id);
            }else if(messageItem.resource_type.equals("ShoeSku")){
                // Product detail takes the id as a string, so it is converted by concatenation.
                IntentNavigator.openProductDetail(this,""+messageItem.resource_id );
            }else if(messageItem.resource_type.equals("ShoeSaleRequest")){
                // This type opens OrderDetailActivity directly with an "orderId" extra, whereas
                // "ShoeOrder" goes through IntentNavigator.
                intent=new Intent(this,OrderDetailActivity.class);
                intent.putExtra("orderId",messageItem.resource_id);
                startActivity(intent);
            }else if(messageItem.resource_type.equals("MyCoupon")){
                intent = new Intent(this, CouponActivity.class);
                startActivity(intent);
            }else{
                if(messageItem.resource_type.equals("PolicyChanged")){
                    // Opens a fixed privacy-policy page with a fixed title. No data from the
                    // message is passed on.
                    intent=new Intent(this, WebActivity.class);
                    intent.putExtra("url", "https://www.shoeshop.example/static/privacyPolicy.html?type=index");
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                }else {
                    // Any type not matched above falls back to showing the message text as a
                    // toast.
                    DialogUtils.showToast(this,messageItem.content);
                }
            }

        });
    }


}
