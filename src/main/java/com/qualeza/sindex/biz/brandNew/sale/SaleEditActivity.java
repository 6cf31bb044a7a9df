/*
 * Edits the open sale requests of one product. Request ids come from the "requestIds" intent extra
 * and are sent in SaleRequestsBatchRequest. The response fills a product header and one
 * SaleEditAdapter row per request. The adapter's close callback asks for confirmation and then
 * sends BatchCloseRequest. Its save callback sends BatchUpdateSaleRequest directly. The ids must
 * be loaded before the fetch, and the adapter must exist before the response arrives.
 */
package com.qualeza.sindex.biz.brandNew.sale;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.model.brandNew.sale.SaleEditRsp;
import com.qualeza.sindex.model.brandNew.sale.SaleShoeBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.request.BatchCloseRequest;
import com.qualeza.sindex.net.request.BatchUpdateSaleRequest;
import com.qualeza.sindex.net.request.SaleRequestsBatchRequest;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.easemob.easeui.glide.GlideApp;

public class SaleEditActivity extends LoadingStateActivity {
    /**
     * The content root, used as the snackbar anchor.
     */
    private View rootView;
    private ImageView productImage;
    private TextView nameText;
    private TextView codeText;
    private RecyclerView recyclerView;

    private SaleEditAdapter adapter;
    /**
     * Null if the intent carries no "requestIds" extra.
     */
    private String requestIds;
    /**
     * Set only after a successful load, so product clicks made earlier pass null.
     */
    private String skuId;

    @Override
    protected void initView() {
        rootView = findViewById(android.R.id.content);
        productImage = findViewById(R.id.sale_edit_mage_product);
        nameText = findViewById(R.id.sale_edit_text_name);
        codeText = findViewById(R.id.sale_edit_text_code);
        recyclerView = findViewById(R.id.sale_edit_recycler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups in initView find their views only once this layout is set.
        setContentView(R.layout.activity_sale_edit);
    }

    @Override
    protected void initData() {
        // The ids come first because the fetch is built from them, and the adapter comes next so
        // the response has somewhere to go.
        loadRequestIds();
        initAdapter();
        loadSaleEdit();
    }

    @Override
    protected void initListeners() {
        // skuId is read at click time, not when the listener is attached.
        productImage.setOnClickListener(v -> IntentNavigator.openProductDetail(this, skuId));
        nameText.setOnClickListener(v -> IntentNavigator.openProductDetail(this, skuId));
    }

    private void initAdapter() {
        adapter = new SaleEditAdapter(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_LEFT);
        // Closing needs explicit confirmation; removeRequest runs only from the confirm button,
        // and both buttons dismiss the dialog.
        adapter.setOnCloseListener(requestIds -> DialogUtils.showConfirmDialog(SaleEditActivity.this,
                getString(R.string.sale_confirm_closed), getString(R.string.ssdk_oks_confirm), (dialog, which) -> {
                    dialog.dismiss();
                    removeRequest(requestIds);
                }, getString(R.string.ssdk_oks_cancel), (dialog, which) -> dialog.dismiss()));
        // Price and day arrive as strings and are sent as given; nothing is checked here.
        adapter.setOnSaveListener((requestIds, price, day) -> saveSale(requestIds, price, day));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void loadRequestIds() {
        requestIds = getIntent().getStringExtra("requestIds");
    }

    private void loadSaleEdit() {
        NetClient.requestNet((dataResultCode, response, dataFrom) -> {
            // The network code and the body's success flag must both pass; otherwise the server
            // message is shown as a toast.
            if (dataResultCode == ResultCode.SUCCESS && response.success) {
                SaleEditRsp saleEditRsp = response.parseBody(SaleRequestsBatchRequest.class);
                // The title depends only on the zip_tie flag of the first request.
                setActionBarTitle(saleEditRsp.requests.get(0).zip_tie ? "带扣全新出售编辑" : "全新出售编辑");
                showShoe(saleEditRsp.sku);
                showSaleEdit(saleEditRsp);
                skuId = saleEditRsp.sku.id + "";
            } else {
                DialogUtils.showToast(SaleEditActivity.this, response.message);
            }
        }, new SaleRequestsBatchRequest(requestIds));
    }

    private void showSaleEdit(SaleEditRsp saleEditRsp) {
        // The response must be set before the rows, because binding reads fee rates and fees from
        // it.
        adapter.setRsp(saleEditRsp);
        adapter.setNewData(saleEditRsp.requests);
    }

    private void showShoe(SaleShoeBean shoe) {
        GlideApp.with(this).load(shoe.image_url).placeholder(R.drawable.image_default_bg).into(productImage);
        nameText.setText(shoe.name);
        codeText.setText(shoe.code);
    }

    private void saveSale(String requestId, String price, String day) {
        NetClient.requestNet((dataResultCode, response, dataFrom) -> {
            // A snackbar with the server message appears whether or not the update succeeded, and
            // the row is not refreshed.
            showMessage(response.message);
        }, new BatchUpdateSaleRequest(requestId, price, day, "", 0, "", null));
    }

    private void removeRequest(String requestId) {
        NetClient.requestNet((dataResultCode, response, dataFrom) -> {
            if (dataResultCode == ResultCode.SUCCESS && response.success) {
                // Closing the last remaining row finishes the screen; the early return also skips
                // the toast.
                if (adapter.getData().size() == 1) {
                    finish();
                    return;
                }
                for (int i = 0; i < adapter.getData().size(); i++) {
                    // Rows are matched on the request_ids string, and only the first match is
                    // removed.
                    if (TextUtils.equals(requestId, adapter.getData().get(i).request_ids)) {
                        adapter.getData().remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }
            // Shown after a failure, and after a successful close of a row that was not the last.
            DialogUtils.showToast(SaleEditActivity.this, response.message);
        }, new BatchCloseRequest(requestId));
    }

    private void showMessage(String message) {
        SnackbarBuilder builder = SnackbarBuilder.make(rootView);
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setMessage(message);
        builder.show();
    }
}
