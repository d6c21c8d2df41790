/*
 * Builds a goods card from intent extras and shares it as an image. onCreate fills the card: the
 * image through Glide, a URL-decoded name with an optional shop-type prefix, a price line chosen
 * by coupon_type, optional coupon and rebate lines, and the share URL. On submit, onClick renders
 * the laid-out card to a PNG through saveCardImage and wraps its content URI in a ShareBean with
 * the share title, content and URL extras. It then passes the bean to ShareManager.localShare. If
 * rendering or saving throws, a failure toast is shown and nothing is shared.
 */
package com.lf.coupon.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.my.ui.BaseTitleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * 图片分享：用打开时带来的商品信息（图片、名称、券后价、券、返利）拼成一张卡片，
 * 点分享时把卡片画成图片，和分享的标题、文字、链接一起用系统的分享发出。
 * 由 ShareManager.openShareImageActivity 打开，分享内容在它放进来的 share_* 参数里。
 */
public class CouponImageShareActivity extends BaseTitleActivity implements View.OnClickListener {

    private View mCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_image_share);
        setTitle(R.string.activity_imageshare_title);

        mCardView = findViewById(R.id.coupon_image_share_card);
        Glide.with(this).load(getIntent().getStringExtra("goods_image"))
                .into((ImageView) findViewById(R.id.coupon_image_share_image));

        String name = getIntent().getStringExtra("goods_name");
        try {
            // A null name or a malformed percent escape makes decode throw, and the raw extra is
            // then kept; on success "a%20b" becomes "a b".
            name = URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shopType = getIntent().getStringExtra("shop_type");
        if (shopType != null && shopType.length() > 0) {
            // For example, shop type "X" and name "T" display as "【X】T"; a missing or empty shop
            // type adds no prefix.
            name = "【" + shopType + "】" + name;
        }
        ((TextView) findViewById(R.id.coupon_image_share_name)).setText(name);

        // coupon_type 1：有券商品，coupons_money 是券后价；0：无券返利商品，coupons_money 是价格
        String price = getIntent().getStringExtra("coupons_money");
        TextView priceText = (TextView) findViewById(R.id.coupon_image_share_price);
        // Putting the literal first means a missing coupon_type takes the plain-price branch
        // instead of throwing.
        if ("1".equals(getIntent().getStringExtra("coupon_type"))) {
            priceText.setText(getString(R.string.activity_imageshare_after_coupon, price));
            String coupon = getString(R.string.activity_imageshare_coupon, getIntent().getStringExtra("cut_money"));
            String denomination = getIntent().getStringExtra("coupons_denomination");
            if (denomination != null && denomination.length() > 0) {
                // The denomination is appended after two spaces; when it is absent or empty, the
                // coupon line shows only the cut amount.
                coupon = coupon + "  " + denomination;
            }
            TextView couponText = (TextView) findViewById(R.id.coupon_image_share_coupon);
            couponText.setText(coupon);
            couponText.setVisibility(View.VISIBLE);
        } else {
            priceText.setText(getString(R.string.activity_imageshare_price, price));
        }
        String rebate = getIntent().getStringExtra("rebate_money");
        // The rebate line stays hidden when rebate_money is absent or empty.
        if (rebate != null && rebate.length() > 0) {
            TextView rebateText = (TextView) findViewById(R.id.coupon_image_share_rebate);
            rebateText.setText(getString(R.string.activity_imageshare_rebate, rebate));
            rebateText.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.coupon_image_share_url)).setText(getIntent().getStringExtra(ShareManager.EXTRA_URL));

        findViewById(R.id.coupon_image_share_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Uri image;
        try {
            // The image is saved first, so a failure stops the share before any ShareBean is
            // built.
            image = saveCardImage();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.activity_imageshare_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareBean bean = new ShareBean();
        bean.setTitle(getIntent().getStringExtra(ShareManager.EXTRA_TITLE));
        bean.setContent(getIntent().getStringExtra(ShareManager.EXTRA_CONTENT));
        bean.setUrl(getIntent().getStringExtra(ShareManager.EXTRA_URL));
        bean.setImage(new ShareImage(this, image.toString()));
        ShareManager.getInstance(this).localShare(this, bean);
    }

    /**
     * 把卡片画成 PNG 存到缓存目录的 share/ 下，返回别的应用可读的 content:// 地址（FileProvider）
     */
    private Uri saveCardImage() throws Exception {
        // Uses the card's current laid-out size; before layout the width and height are 0,
        // createBitmap throws, and onClick reports a failure.
        Bitmap bitmap = Bitmap.createBitmap(mCardView.getWidth(), mCardView.getHeight(), Bitmap.Config.ARGB_8888);
        mCardView.draw(new Canvas(bitmap));
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        // The file name is fixed, so each share overwrites the previous card image.
        File file = new File(dir, "coupon_share.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so the stream is released even when compress throws.
            out.close();
        }
        // The authority must match a FileProvider declared as package name plus ".fileprovider"
        // whose paths cover cache/share; otherwise getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }
}
