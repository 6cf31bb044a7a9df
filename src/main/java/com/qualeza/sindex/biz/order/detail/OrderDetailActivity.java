/*
 * Shows one order, fetched by the id passed in the intent, and lets the buyer or seller act on it:
 * pay, cancel, confirm receipt, ship, answer flaw checks or delete. loadOrderDetail requests the
 * order, stores it in orderDetail and hands it to bindOrderDetail. That method fills the shared
 * rows, then the buyer or seller branch, then the second-hand extras, then the status buttons and
 * the track list. Most actions send one request and, on success, reload the order so the screen is
 * rebuilt from fresh data; delete instead hands the list position back and finishes. Optional
 * sections live in ViewStubs that are inflated at most once, and needRefresh makes onResume reload
 * after leaving for an external payment screen.
 */
package com.qualeza.sindex.biz.order.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeza.sindex.R;
import com.qualeza.sindex.base.LoadingStateActivity;
import com.qualeza.sindex.biz.WebActivity;
import com.qualeza.sindex.biz.order.second.OptionalServiceAdapter;
import com.qualeza.sindex.biz.personal.address.pick.PickAddressActivity;
import com.qualeza.sindex.biz.second.sale.AddPickImageAdapter;
import com.qualeza.sindex.model.common.PayChargeRsp;
import com.qualeza.sindex.model.order.detail.OrderAddressBean;
import com.qualeza.sindex.model.order.detail.OrderDetailRsp;
import com.qualeza.sindex.model.order.detail.OrderPayRsp;
import com.qualeza.sindex.model.order.detail.OrderWehuaRsp;
import com.qualeza.sindex.model.order.detail.TrackBean;
import com.qualeza.sindex.model.order.submit.ServicesBean;
import com.qualeza.sindex.model.secondHand.sale.AddPickImageBean;
import com.qualeza.sindex.net.NetClient;
import com.qualeza.sindex.net.ResultCode;
import com.qualeza.sindex.net.api.order.CloseOrderRequest;
import com.qualeza.sindex.net.api.order.ConfirmOrderRequest;
import com.qualeza.sindex.net.api.order.DeleteOrderRequest;
import com.qualeza.sindex.net.api.order.FlawConfirmRequest;
import com.qualeza.sindex.net.api.order.OrderDetailRequest;
import com.qualeza.sindex.net.api.order.PayRemainAmountRequest;
import com.qualeza.sindex.net.api.order.PayWayRequest;
import com.qualeza.sindex.net.api.order.PaymentShowRequest;
import com.qualeza.sindex.net.api.order.SellerShipRequest;
import com.qualeza.sindex.net.api.order.WehuaPayRequest;
import com.qualeza.sindex.photoBrower.ImageBean;
import com.qualeza.sindex.utils.DialogUtils;
import com.qualeza.sindex.utils.IntentNavigator;
import com.qualeza.sindex.utils.PaySdkHelper;
import com.qualeza.sindex.utils.UmsPayHelper;
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder;
import com.qualeza.sindex.view.decoration.GridSpacingDecoration;
import com.qualeza.sindex.view.dialog.ShipDialog;
import com.qualeza.sindex.view.dialog.pay.PayDialog;
import com.easemob.easeui.glide.GlideApp;
import com.peltatec.base.util.DisplayUtils;
import com.google.android.material.button.MaterialButton;
import com.pingplusplus.android.Pingpp;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 订单详情
 */
@SuppressLint("RestrictedApi")
public class OrderDetailActivity extends LoadingStateActivity {

    /**
     * Order id read from the intent extras; every request in this class is built from it.
     */
    private int orderId;
    /**
     * Row position in the calling list, handed back untouched in the result intent when the order
     * is deleted.
     */
    private int position;
    /**
     * Set before leaving for an external payment page or SDK, so that returning to this screen
     * reloads the order in onResume.
     */
    private boolean needRefresh;

    /**
     * Root content view used as the snackbar anchor by showMessage; while it is null, messages
     * fall back to a toast.
     */
    private View contentView;

    private TextView statusText;
    private FrameLayout buckleLayout;
    private TextView buckleText;

    private ImageView productImage;
    private TextView nameText;
    private TextView codeText;
    private TextView sizeText;
    private TextView priceText;

    private TextView expressText;
    private TextView marginText;
    private TextView inspectionFeeText;
    private TextView identificationFeeText;
    private TextView packageFeeText;

    private FrameLayout couponLayout;
    private TextView couponTitleText;
    private TextView couponText;
    private TextView actualAmountText;

    private LinearLayout addressLayout;
    private TextView addressTitleText;
    private TextView addressText;

    private FrameLayout claimLayout;
    private TextView claimText;

    private TextView numberText;
    private TextView createTimeText;

    private View sellerView;

    /**
     * Each stub is replaced in its parent when inflated, so a null getParent() later in this class
     * means the section is already inflated and must not be inflated again.
     */
    private ViewStub serviceStub;
    private ViewStub bottomBtnStub;
    private ViewStub pendPayStub;
    private MaterialButton payButton;

    private ViewStub trackStub;
    private ViewStub deleteStub;
    private ViewStub sellerStub;
    private ViewStub secondImagesStub;
    private ViewStub sneakerInfoStub;
    private ViewStub shipStub;
    private ViewStub receiptStub;
    private ViewStub buckleStub;

    /**
     * Inflated track layout, kept so that later reloads reuse it instead of inflating trackStub a
     * second time.
     */
    private View trackView;

    /**
     * Last order loaded successfully; click handlers read it and do nothing while it is still
     * null.
     */
    private OrderDetailRsp orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set here because initView looks up every view and stub in it by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    private void readArguments() {
        // Missing extras fall back to 0 for both values.
        orderId = getIntent().getIntExtra("orderId", 0);
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a second resume without a new payment step does
        // not reload again.
        if (needRefresh) {
            needRefresh = false;
            loadOrderDetail();
        }

    }

    @Override
    protected void initData() {
        // Arguments are read before the first load because the detail request is built from
        // orderId.
        readArguments();
        loadOrderDetail();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListeners() {
        // Uses views assigned in initView, so initView must run before this method or these
        // lookups fail.
        buckleLayout.setOnClickListener(v -> {
            if (orderDetail == null)
                return;
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "带扣鉴定详情");
            intent.putExtra("url", orderDetail.zip_tie_post_link);
            startActivity(intent);
        });

        findViewById(R.id.order_detail_layout_product).setOnClickListener(v -> {
            if (orderDetail == null)
                return;

            // The numeric sku id is turned into a string by concatenation with an empty string.
            IntentNavigator.openProductDetail(this, orderDetail.sku_id + "");
        });

        findViewById(R.id.order_detail_btn_copy).setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever numberText currently shows, so before the first load succeeds the
            // copied text is empty.
            ClipData clipData = ClipData.newPlainText("text", numberText.getText().toString());
            clipboardManager.setPrimaryClip(clipData);
            showMessage(getString(R.string.order_detail_copy_successful));
        });
    }

    @Override
    protected void initView() {

        contentView = findViewById(android.R.id.content);

        statusText = findViewById(R.id.order_detail_text_title);
        buckleLayout = findViewById(R.id.order_detail_layout_buckle);
        buckleText = findViewById(R.id.order_detail_text_buckle);

        productImage = findViewById(R.id.order_detail_image_product);
        nameText = findViewById(R.id.order_detail_text_name);
        codeText = findViewById(R.id.order_detail_text_code);
        sizeText = findViewById(R.id.order_detail_text_size);
        priceText = findViewById(R.id.order_detail_text_price);

        expressText = findViewById(R.id.order_detail_text_express);
        marginText = findViewById(R.id.order_detail_text_margin);
        inspectionFeeText = findViewById(R.id.order_detail_text_inspection_fee);
        identificationFeeText = findViewById(R.id.order_detail_text_identification_fee);
        packageFeeText = findViewById(R.id.order_detail_text_package_fee);

        couponLayout = findViewById(R.id.order_detail_layout_coupon);
        couponTitleText = findViewById(R.id.order_detail_text_coupon_title);
        couponText = findViewById(R.id.order_detail_text_coupon);
        actualAmountText = findViewById(R.id.order_detail_text_actually_amount);

        addressLayout = findViewById(R.id.order_detail_layout_address);
        addressTitleText = findViewById(R.id.order_detail_text_address_title);
        addressText = findViewById(R.id.order_detail_text_address);

        claimLayout = findViewById(R.id.order_detail_layout_claim);
        claimText = findViewById(R.id.order_detail_text_claim);

        numberText = findViewById(R.id.order_detail_text_number);
        createTimeText = findViewById(R.id.order_detail_text_create_time);

        serviceStub = findViewById(R.id.order_detail_stub_service);
        bottomBtnStub = findViewById(R.id.order_detail_stub_bottom_btn);
        pendPayStub = findViewById(R.id.order_detail_stub_pend_pay);
        trackStub = findViewById(R.id.order_detail_stub_track);
        deleteStub = findViewById(R.id.order_detail_stub_selete);
        sellerStub = findViewById(R.id.order_detail_stub_seller);
        secondImagesStub = findViewById(R.id.order_detail_stub_second_images);
        sneakerInfoStub = findViewById(R.id.order_detail_stub_sneaker_info);
        shipStub = findViewById(R.id.order_detail_stub_ship);
        receiptStub = findViewById(R.id.order_detail_stub_receipt);


        buckleStub = findViewById(R.id.order_detail_stub_buckle);
    }


    /**
     * 显示物流进度信息
     */
    private void showTrack(List<TrackBean> beans, String role, int status) {
        // ViewStub.inflate works only once, so the inflated view is cached and reused on every
        // reload.
        if (trackView == null) {
            trackView = trackStub.inflate();
        }

        RecyclerView recyclerView = trackView.findViewById(R.id.stub_order_detail_recycler);
        // A new adapter is built on each call, replacing the previous track list completely.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(beans);
        scheduleAdapter.openLoadAnimation();
        scheduleAdapter.setRole(role);
        scheduleAdapter.setConfirmListener(confirmStatus -> {
            // 不接受需要二次确认
            if (confirmStatus == 2) {
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.order_detail_not_accepted),
                        getString(R.string.ssdk_oks_confirm),
                        (dialog, which) -> {
                            updateTrackStatus(confirmStatus);
                            dialog.dismiss();
                        },
                        getString(R.string.ssdk_oks_cancel),
                        (dialog1, which) -> {
                            dialog1.dismiss();
                        });
            } else {
                updateTrackStatus(confirmStatus);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(scheduleAdapter);
    }

    /**
     * 显示发货弹窗
     */
    private void showShipDialog() {
        // The dialog is built once, so the ship and return addresses are taken from the order
        // loaded at that moment. Results of the scan (100) and address pick (101) activities come
        // back through onActivityResult.
        if (shipDialog == null) {
            shipDialog = new ShipDialog(this);
            shipDialog.setOrderAddress(orderDetail.ship_address);
            shipDialog.setReturnAddress(orderDetail.return_address);
            shipDialog.setSubmitListener(this::shipOrder);
            shipDialog.setScanListener(() -> {
                startActivityForResult(new Intent(this, CaptureActivity.class), 100);
            });
            shipDialog.setReturnListener(() -> {
                startActivityForResult(new Intent(this, PickAddressActivity.class), 101);
            });
        }
        shipDialog.show();
    }

    /**
     * 更新进度状态
     */
    private void updateTrackStatus(int status) {
        // The server message is toasted whatever the outcome, and the order reloads only when the
        // request succeeds.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            DialogUtils.showToast(this, response.message);
            if (code == ResultCode.SUCCESS && response.success) {
                loadOrderDetail();
            }
        }, new FlawConfirmRequest(orderId, status));
    }

    /**
     * 卖家视图：费用、回寄地址与发货地址
     */
    @SuppressLint("SetTextI18n")
    private void bindSellerView(OrderDetailRsp rsp) {
        // 判断是否有带扣
        if (TextUtils.isEmpty(rsp.zip_tie_code)) {
            // Without a zip tie code, the coupon row is reused to show the service fee in black
            // text.
            couponTitleText.setText("服务费");
            couponText.setText(getString(R.string.unit_price, rsp.service_amount));
            couponText.setTextColor(
                    ContextCompat.getColor(this, R.color.color_text_black));
        } else {
            couponLayout.setVisibility(View.GONE);
            // The fee rows are filled only on the first inflation; later reloads leave the texts
            // written then.
            if (buckleStub.getParent() != null) {
                View buckleView = buckleStub.inflate();
                TextView skillTitleText = buckleView.findViewById(R.id.order_detail_text_technical_title);
                TextView skillAmountText = buckleView.findViewById(R.id.order_detail_text_technical_amount);
                TextView transferTitleText = buckleView.findViewById(R.id.order_detail_text_transfer_title);
                TextView transferAmountText = buckleView.findViewById(R.id.order_detail_text_transfer_amount);

                // The rate is a fraction multiplied by 100 and cast to int, which truncates: 0.035
                // gives 3.5, shown as "3%".
                skillTitleText.setText("技术服务费（" + (int) (rsp.technical_fee_rate * 100) + "%）");
                skillAmountText.setText(getString(R.string.unit_price_less, rsp.technical_service_amount));
                transferTitleText.setText("转账手续费（" + (int) (rsp.service_fee_rate * 100) + "%）");
                transferAmountText.setText(getString(R.string.unit_price_less, rsp.transfer_service_amount));
            }
        }

        actualAmountText.setText(getString(R.string.order_detail_actual_income, rsp.get_amount));

        // The address row is hidden when there is no return address and filled only when there is
        // one.
        addressLayout.setVisibility(rsp.return_address == null ? View.GONE : View.VISIBLE);
        if (rsp.return_address != null) {
            addressTitleText.setText("回寄地址");
            StringBuilder addressBuilder = new StringBuilder();
            addressBuilder.append(rsp.return_address.address)
                    .append("\n")
                    .append(rsp.return_address.name)
                    .append("  ")
                    .append(rsp.return_address.phone);
            addressText.setText(addressBuilder);
        }

        // The row showing the packaging requirement is hidden for sellers.
        claimLayout.setVisibility(View.GONE);

        // The seller section is inflated once, but its address and phone are rewritten on every
        // bind.
        if (sellerView == null) {
            sellerView = sellerStub.inflate();
        }
        TextView sellerAddressText = sellerView.findViewById(R.id.stub_order_text_address);
        sellerAddressText.setText(rsp.ship_address.address);
        TextView phoneText = sellerView.findViewById(R.id.stub_order_text_phone);
        phoneText.setText(rsp.ship_address.phone);
    }

    /**
     * 买家视图：优惠券、配送地址与底部按钮
     */
    private void bindBuyerView(OrderDetailRsp rsp) {
        // The buyer reuses the same coupon and address rows that the seller branch fills with
        // other titles.
        couponTitleText.setText("优惠券");
        couponText.setText(getString(R.string.unit_price_less, rsp.coupon_amount));
        actualAmountText.setText(getString(R.string.new_order_amount, rsp.total_amount));

        addressTitleText.setText("配送地址");
        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append(rsp.receiver_address.address)
                .append("\n")
                .append(rsp.receiver_address.name)
                .append("  ")
                .append(rsp.receiver_address.phone);
        addressText.setText(addressBuilder);

        claimText.setText(rsp.package_require);
        // The cancel and pay buttons are inflated once; payButton is kept for bindStatusButtons,
        // which sets its label.
        if (bottomBtnStub.getParent() != null) {
            View inflate = bottomBtnStub.inflate();
            inflate.findViewById(R.id.order_detail_btn_cancel).setOnClickListener(v -> {
                // Cancelling asks for confirmation; the dialog is dismissed before the close
                // request starts.
                DialogUtils.showConfirmDialog(this,
                        "确定要取消订单吗？",
                        getString(R.string.ssdk_oks_confirm),
                        (dialog, which) -> {
                            dialog.dismiss();
                            cancelOrder();
                        },
                        getString(R.string.ssdk_oks_cancel),
                        (dialog1, which) -> {
                            dialog1.dismiss();
                        });
            });
            payButton = inflate.findViewById(R.id.order_detail_btn_pay);
            payButton.setOnClickListener(v -> openPayDialog());
        }
    }

    /**
     * 服务、图片与鞋子信息
     */
    private void bindServiceViews(OrderDetailRsp rsp) {
        // The stub is inflated only when there are clean services, so an empty first load leaves
        // it available for a later load that has some.
        if (serviceStub.getParent() != null
                && rsp.clean_services != null && !rsp.clean_services.isEmpty()) {
            View inflate = serviceStub.inflate();
            RecyclerView recyclerView = inflate.findViewById(R.id.stub_recycler_service);
            OptionalServiceAdapter adapter = new OptionalServiceAdapter();
            adapter.openLoadAnimation();
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            for (ServicesBean item : rsp.clean_services) {
                // Every service item is switched to the text view type before the list is handed
                // to the adapter.
                item.viewType = ServicesBean.TYPE_TEXT;
            }
            adapter.setNewData(rsp.clean_services);
        }

        // The image grid is built once, from the first order loaded; later reloads do not replace
        // its data.
        if (secondImagesStub.getParent() != null) {
            View inflate = secondImagesStub.inflate();
            RecyclerView recyclerView = inflate.findViewById(R.id.stub_order_detail_recycler);
            AddPickImageAdapter adapter = new AddPickImageAdapter(
                    AddPickImageBean.converData(rsp.request_images, rsp.cover_image_url, true));
            adapter.openLoadAnimation();
            // A tapped cell opens the image viewer on all images currently in the adapter,
            // starting at the tapped position.
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                IntentNavigator.openImageViewer(this, ImageBean.createBeans(
                        AddPickImageBean.getImageList(adapter.getData()), ""), position);

            });

            // 展示图片
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            // Four columns with 10dp spacing between cells.
            recyclerView.addItemDecoration(new GridSpacingDecoration(4, DisplayUtils.dp2px(10f), true));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }

        // Filled only on first inflation; the package flag is shown as yes or no.
        if (sneakerInfoStub.getParent() != null) {
            // 展示鞋子信息
            View inflate1 = sneakerInfoStub.inflate();
            ((TextView) inflate1.findViewById(R.id.stub_order_text_desc))
                    .setText(rsp.request_used_info);

            ((TextView) inflate1.findViewById(R.id.stub_order_text_package))
                    .setText(rsp.request_has_package ? "是" : "否");
        }
    }

    /**
     * 根据订单状态显示底部按钮
     */
    private void bindStatusButtons(OrderDetailRsp rsp) {
        // Status codes: 1 waiting for payment, 2 waiting for shipment, 6 waiting for receipt; 7
        // and 8 share the delete layout.
        switch (rsp.status) {
            // 待支付
            case 1: {
                // payButton is assigned in bindBuyerView, which bindOrderDetail calls before this
                // method; the hint and pay label are written only on the first inflation.
                if (pendPayStub.getParent() != null) {
                    View inflate = pendPayStub.inflate();
                    ((TextView) inflate.findViewById(R.id.stub_order_pend_pay_text_hint)).setText(rsp.tips);
                    payButton.setText(getString(R.string.order_detail_pay, rsp.total_amount));
                }
                break;
            }
            // 待发货
            case 2: {
                // Calling setVisibility on a ViewStub that has already been inflated applies to
                // its inflated layout, which is why the buyer hides only the pay sections that are
                // already shown.
                if (rsp.role.equals("buyer")) {
                    if (pendPayStub.getParent() == null) {
                        pendPayStub.setVisibility(View.GONE);
                    }

                    if (bottomBtnStub.getParent() == null) {
                        bottomBtnStub.setVisibility(View.GONE);
                    }
                } else if (shipStub.getParent() != null) {
                    View inflate = shipStub.inflate();
                    inflate.findViewById(R.id.stub_order_ship_btn).setOnClickListener(v -> {
                        showShipDialog();
                    });
                }
                break;
            }
            case 3:
            case 4:
            case 9:
                // For statuses 3, 4 and 9, the ship button and the buyer's bottom buttons are
                // hidden if they were inflated earlier.
                if (shipStub.getParent() == null) {
                    shipStub.setVisibility(View.GONE);
                }
                if (rsp.role.equals("buyer") && bottomBtnStub.getParent() == null) {
                    bottomBtnStub.setVisibility(View.GONE);
                }
                break;
            // 待收货
            case 6: {
                if (rsp.role.equals("buyer")) {
                    if (bottomBtnStub.getParent() == null) {
                        bottomBtnStub.setVisibility(View.GONE);
                    }
                    // With a zip tie code the buyer must acknowledge an alert before receipt is
                    // confirmed; without one it is confirmed at once.
                    if (receiptStub.getParent() != null) {
                        View inflate = receiptStub.inflate();
                        inflate.findViewById(R.id.stub_order_receipt_btn)
                                .setOnClickListener(v -> {
                                    if (TextUtils.isEmpty(orderDetail.zip_tie_code)) {
                                        confirmReceipt();
                                    } else {
                                        DialogUtils.showAlertDialogWithListener(this, getString(R.string.order_detail_receipt), "确认", (dialog, which) -> {
                                            dialog.dismiss();
                                            confirmReceipt();
                                        });
                                    }
                                });
                    }
                    // This break is inside the buyer branch only, so a non-buyer with status 6
                    // falls through to the delete layout of cases 7 and 8.
                    break;
                }
                // 非买家继续按下方状态处理
            }
            case 7:
            case 8: {
                setupBottomButtons();
                break;
            }
            default:
                // Any other status hides the bottom buttons if they were inflated.
                if (bottomBtnStub.getParent() == null) {
                    bottomBtnStub.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 隐藏其他按钮并显示删除按钮
     */
    private void setupBottomButtons() {
        // Each check hides a section only if it has already been inflated; stubs that were never
        // inflated take no space anyway.
        if (bottomBtnStub.getParent() == null)
            bottomBtnStub.setVisibility(View.GONE);
        if (receiptStub.getParent() == null)
            receiptStub.setVisibility(View.GONE);
        if (pendPayStub.getParent() == null)
            pendPayStub.setVisibility(View.GONE);
        if (shipStub.getParent() == null)
            shipStub.setVisibility(View.GONE);
        // The delete button is inflated once and sends the delete request with no confirmation
        // step.
        if (deleteStub.getParent() != null) {
            View inflate = deleteStub.inflate();
            inflate.findViewById(R.id.stub_order_delete_btn).setOnClickListener(v -> deleteOrder());
        }
    }

    /**
     * Cached after the first successful payment-options request; it stays null after a failure, so
     * the next tap retries the request.
     */
    private PayDialog payDialog;

    /**
     * 打开支付弹窗
     */
    private void openPayDialog() {
        if (payDialog == null) {
            showProgress();
            // The payment options are fetched once per screen; later taps reuse the same dialog,
            // including the options and ad resource loaded the first time.
            NetClient.requestNet((code, response, from) -> {
                if (code == ResultCode.SUCCESS && response.success) {
                    OrderPayRsp rsp = response.parseBody(PaymentShowRequest.class);
                    payDialog = new PayDialog(this);
                    payDialog.setResponse(rsp);
                    payDialog.setResource(orderDetail.ad_data);
                    payDialog.setPayListener((type, installment) -> {
                        // Types 0–3 request a charge for that pay way, 4 pays from balance, 5
                        // opens the web payment page and 6 starts the SDK payment; any other type
                        // does nothing.
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                requestPayCharge(type, installment);
                                break;
                            case 4:
                                payByBalance();
                                break;
                            case 5:
                                openWehuaPage();
                                break;
                            case 6:
                                // The SDK callback reloads the order so the new status appears
                                // once the SDK flow ends.
                                PaySdkHelper.INSTANCE.startPayment(this, orderDetail.order_number, installment, () -> {
                                    loadOrderDetail();
                                    return null;
                                });
                                break;
                        }
                    });
                    payDialog.show();
                } else {
                    DialogUtils.showToast(this, response.message);
                }
                // Progress is hidden after the dialog is shown or the error is toasted.
                hideProgress();
            }, new PaymentShowRequest(orderId));
        } else {
            payDialog.show();
        }
    }

    /**
     * Requests a payment charge for the chosen pay way and instalment, then passes the returned
     * charge to the payment SDK named in the response.
     */
    private void requestPayCharge(int payWay, String installment) {
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            if (code == ResultCode.SUCCESS && response.success) {
                PayChargeRsp payRsp = response.parseBody(PayWayRequest.class);
                // The chinaums flow returns to this screen and relies on needRefresh to reload in
                // onResume; the Pingpp flow reports back through onActivityResult with its own
                // request code.
                if (TextUtils.equals(payRsp.pay_sdk, "chinaums")) {
                    UmsPayHelper.INSTANCE.pay(this, payWay, payRsp.charge.toString());
                    needRefresh = true;
                } else
                    Pingpp.createPayment(this, payRsp.charge.toString());
            } else {
                DialogUtils.showToast(this, response.message);
            }
            hideProgress();
        }, new PayWayRequest(orderId, payWay, installment));
    }

    /**
     * 余额支付
     */
    private void payByBalance() {
        // Toasts the server message and reloads the order when the balance payment succeeds.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            DialogUtils.showToast(this, response.message);
            if (code == ResultCode.SUCCESS && response.success) {
                loadOrderDetail();
            }
        }, new PayRemainAmountRequest(orderId));
    }

    /**
     * 打开网页支付
     */
    private void openWehuaPage() {
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {
                // Set before the web page opens, so that coming back from it reloads the order.
                needRefresh = true;
                OrderWehuaRsp wehuaResult = response.parseBody(WehuaPayRequest.class);
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", wehuaResult.getUrl());
                startActivity(intent);
            } else {
                DialogUtils.showToast(this, response.message);
            }
        }, new WehuaPayRequest(orderId));
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // On success the order is reloaded rather than closing the screen, so the closed status is
        // shown here.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            DialogUtils.showToast(this, response.message);
            if (code == ResultCode.SUCCESS && response.success) {
                loadOrderDetail();
            }
        }, new CloseOrderRequest(orderId));
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        // On success the delete button is hidden, the list position is returned with RESULT_OK so
        // the caller can drop the row, and the screen finishes.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            DialogUtils.showToast(this, response.message);
            if (code == ResultCode.SUCCESS && response.success) {
                deleteStub.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, new DeleteOrderRequest(orderId));
    }

    /**
     * 确认收货
     */
    private void confirmReceipt() {
        // Unlike the other actions, it shows no message in either case; a success shows only
        // through the reload.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            if (code == ResultCode.SUCCESS && response.success) {
                loadOrderDetail();
            }
        }, new ConfirmOrderRequest(orderId));
    }

    /**
     * 卖家物流信息提交
     */
    private void shipOrder(String expressNumber, String returnAddressId) {
        // Sends the express number and chosen return address id from the ship dialog, then reloads
        // on success.
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            hideProgress();
            DialogUtils.showToast(this, response.message);
            if (code == ResultCode.SUCCESS && response.success) {
                loadOrderDetail();
            }
        }, new SellerShipRequest(orderId, expressNumber, returnAddressId));
    }

    /**
     * Built lazily by showShipDialog; onActivityResult writes scan and address results into it.
     */
    private ShipDialog shipDialog;

    /**
     * Formats the original and current fee into one string and greys out and strikes through the
     * first characters. The span length is the length of String.valueOf(origin): for origin 30.0,
     * "30.0" gives 4 characters. It lines up only if the format string begins with the original
     * price printed the same way.
     */
    private SpannableString changePriceStyle(float origin, float current) {
        String strikeText = String.valueOf(origin);
        int lastLength = strikeText.length();
        String originText = getString(R.string.order_detail_charge, origin, current);
        SpannableString priceString = new SpannableString(originText);
        priceString.setSpan(new ForegroundColorSpan(Color.parseColor("#878A91")), 0, lastLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceString.setSpan(new StrikethroughSpan(), 0, lastLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceString;
    }

    private void bindOrderDetail(OrderDetailRsp rsp) {
        // The zip tie row is shown only when a code exists, but its text is set either way.
        this.buckleLayout.setVisibility(TextUtils.isEmpty(rsp.zip_tie_code) ? View.GONE : View.VISIBLE);
        this.buckleText.setText(getString(R.string.order_detail_tie_code, rsp.zip_tie_code));
        this.statusText.setText(rsp.status_name);
        GlideApp.with(this).load(rsp.sku_image_url)
                .placeholder(R.drawable.image_default_bg)
                .into(productImage);
        nameText.setText(rsp.sku_name);
        codeText.setText(getString(R.string.order_detail_code, rsp.sku_code));
        sizeText.setText(getString(R.string.unit_size, rsp.sku_size));
        priceText.setText(getString(R.string.unit_price, rsp.amount));

        expressText.setText(getString(R.string.unit_price, rsp.buyer_express_fee));
        marginText.setText(getString(R.string.unit_price, rsp.deposit_amount));

        // Each of the three fee rows shows the original fee struck through next to the current
        // one.
        inspectionFeeText.setText(changePriceStyle(rsp.origin_check_fee, rsp.check_fee));
        identificationFeeText.setText(changePriceStyle(rsp.origin_appraisal_fee, rsp.appraisal_fee));
        packageFeeText.setText(changePriceStyle(rsp.origin_package_fee, rsp.package_fee));

        numberText.setText(rsp.order_number);
        createTimeText.setText(rsp.order_created_at);
        // Only the exact role "buyer" gets the buyer view; any other role is bound as a seller.
        if (rsp.role.equals("buyer")) {
            bindBuyerView(rsp);
        } else {
            bindSellerView(rsp);
        }

        // The service, image and sneaker sections are only for orders of the second-hand kind.
        if (rsp.kind == OrderDetailRsp.KIND_SECOND) {
            bindServiceViews(rsp);
        }
        // The status buttons are bound after the role view because status 1 sets the label of
        // payButton, which bindBuyerView creates.
        bindStatusButtons(rsp);

        // The track list is shown only when the order has flow data.
        if (rsp.flow_datas != null && !rsp.flow_datas.isEmpty()) {
            showTrack(rsp.flow_datas, rsp.role, rsp.status);
        }
    }

    /**
     * Fetches the order by orderId, keeps it in orderDetail and rebuilds the screen; on failure
     * the error is toasted and the previous orderDetail is kept.
     */
    private void loadOrderDetail() {
        showProgress();
        NetClient.requestNet((code, response, from) -> {
            if (code == ResultCode.SUCCESS && response.success) {
                orderDetail = response.parseBody(OrderDetailRequest.class);
                bindOrderDetail(orderDetail);
            } else {
                DialogUtils.showToast(this, response.message);
            }
            hideProgress();
        }, new OrderDetailRequest(orderId));
    }

    private void showMessage(String message) {
        // Uses a snackbar in the accent colour on the content view, or a toast if initView has not
        // run yet.
        if (contentView == null) {
            DialogUtils.showToast(this, message);
        } else {
            SnackbarBuilder builder = SnackbarBuilder.make(contentView);
            builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            builder.setMessage(message);
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled; cancelled results from the scan or
        // address screens are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                // The Pingpp result string is success, fail or cancel; any other value gets the
                // generic error message, and only success reloads the order.
                String result = data.getExtras().getString("pay_result");
                String messageToast;
                if (result.equals("success")) {
                    messageToast = "订单支付成功! ";
                    loadOrderDetail();
                } else if (result.equals("fail")) {
                    messageToast = "订单支付失败，请重新支付!";
                } else if (result.equals("cancel")) {
                    messageToast = "您已取消支付,请重新支付!";
                } else {
                    messageToast = "订单支付异常，请重新支付或联系示例商城客服!";
                }
                DialogUtils.showToast(this, messageToast);
            }
            // Request 101 comes from the address picker started by the ship dialog, so shipDialog
            // already exists when the picked address is written into it.
            if (requestCode == 101) {
                OrderAddressBean bean = new OrderAddressBean();
                bean.id = data.getStringExtra("id");
                bean.name = data.getStringExtra("name");
                bean.phone = data.getStringExtra("phone");
                bean.address = data.getStringExtra("address");
                shipDialog.bindBean(bean);
            } else if (requestCode == 100) {
                // A scan result_type of 1 carries the express number text, 2 means decoding
                // failed, and anything else, including a missing value (0), is ignored.
                int type = data.getIntExtra("result_type", 0);
                if (type == 1) {
                    shipDialog.setExpressNumber(data.getStringExtra("result_string"));
                } else if (type == 2) {
                    showMessage("解析二维码失败");
                }
            }
        }
    }
}
