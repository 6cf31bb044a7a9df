/*
 * Dialog offering five share targets. Each button builds a ShareSDK OnekeyShare request for one
 * platform from the ShareBean given to the constructor, shows it and then closes this dialog, so
 * the bean must be non-null before any tap. The per-platform methods differ only in how they map
 * the bean's fields. QZone and Weibo put the link into the text itself, WeChat and Moments set it
 * as both url and title link, and QQ and QZone set it as the title link.
 */
package com.qualeza.sindex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qualeza.sindex.R;
import com.qualeza.sindex.model.common.ShareBean;

/**
 * Share dialog
 */
public class ShareDialog extends Dialog {
    /**
     * Context handed to ShareSDK and to OnekeyShare.show. It is the one passed to the constructor,
     * not the dialog.
     */
    private Context context;
    /**
     * Supplies title, content, url and image for every share. The fields are read at tap time, so
     * changes made to the same bean before a tap are used.
     */
    private ShareBean shareBean;

    public ShareDialog(Context context, ShareBean shareBean) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.shareBean = shareBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        setCanceledOnTouchOutside(true);

        // Set all click view.
        setViewsClick();
    }

    /**
     * Each share button runs the share first and then dismisses, so the share screen is requested
     * before this dialog closes.
     */
    private void setViewsClick() {
        // Close
        findViewById(R.id.share_close).setOnClickListener(v -> dismiss());
        // Share to weixin moments
        findViewById(R.id.share_weixin).setOnClickListener(v -> {
            shareToWechatMoments();
            dismiss();
        });
        // Share to weixin friend
        findViewById(R.id.share_wechat).setOnClickListener(v -> {
            shareToWechat();
            dismiss();
        });
        // Share to weibo
        findViewById(R.id.share_weibo).setOnClickListener(v -> {
            shareToWeibo();
            dismiss();
        });
        // Share to QQ zone
        findViewById(R.id.share_qzone).setOnClickListener(v -> {
            shareToQzone();
            dismiss();
        });
        // Share to QQ
        findViewById(R.id.share_qq).setOnClickListener(v -> {
            shareToQq();
            dismiss();
        });
    }

    private void shareToQq() {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(QQ.NAME);
        oks.setTitle(shareBean.title);
        oks.setTitleUrl(shareBean.url);
        oks.setText(shareBean.content);
        oks.setImageUrl(shareBean.image);
        // Only the QQ and QZone methods set a site name and site address.
        oks.setSite("球鞋指数");
        oks.setSiteUrl("http://www.app.example/app");
        // 启动分享GUI
        oks.setSilent(false);
        oks.show(context);
    }

    private void shareToQzone() {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(QZone.NAME);
        oks.setTitle(shareBean.title);
        // The link is appended to the content with no separator, so content "abc" and url "u" give
        // "abcu".
        oks.setText(shareBean.content + shareBean.url);
        oks.setTitleUrl(shareBean.url);
        oks.setImageUrl(shareBean.image);
        oks.setSite("球鞋指数");
        oks.setSiteUrl("http://www.app.example/app");
        // 启动分享GUI
        oks.setSilent(false);
        oks.show(context);
    }

    private void shareToWechat() {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(Wechat.NAME);
        // WeChat gets the link both as the share url and as the title link.
        oks.setUrl(shareBean.url);
        oks.setTitle(shareBean.title);
        oks.setTitleUrl(shareBean.url);
        oks.setText(shareBean.content);
        oks.setImageUrl(shareBean.image);
        // 启动分享GUI
        oks.setSilent(false);
        oks.show(context);
    }

    private void shareToWeibo() {
        // Not use SSO
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(SinaWeibo.NAME);
        oks.setTitle(shareBean.title);
        // No title link is set for Weibo, so the url reaches it only through this joined text.
        oks.setText(shareBean.content + shareBean.url);
        oks.setImageUrl(shareBean.image);

        // 启动分享GUI
        oks.setSilent(false);
        oks.show(context);
    }

    private void shareToWechatMoments() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setPlatform(WechatMoments.NAME);
        oks.setUrl(shareBean.url);
        oks.setTitle(shareBean.title);
        oks.setTitleUrl(shareBean.url);
        oks.setText(shareBean.content);
        oks.setImageUrl(shareBean.image);
        // 启动分享GUI
        oks.setSilent(false);
        oks.show(context);
    }
}
