package im.yixin.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.DisplayUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SpannableUtils;
import im.yixin.sdk.services.bean.ConponInfo;

import java.util.List;

/**
 * Renders coupon rows. Coupon type 50 uses the balance layout, and every other type uses the
 * normal layout.
 */
public class MyAdapter extends BaseAdapter {
    List<ConponInfo.CouponList> mList;
    private Context mContext;

    public MyAdapter(List<ConponInfo.CouponList> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem always returns null, so the coupon is taken straight from the list.
        ConponInfo.CouponList ad = mList.get(position);
        View inflate = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,"yixin_sdk_item_djq_no_use"), null);
        LinearLayout shengxiao_ll = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_layout"));
        TextView money = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_money_cnt"));//金额
        LinearLayout money1 = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_right_layout"));
        TextView yuyueshuoming = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_limit"));//优惠券信息
        TextView active_date = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_date"));//优惠券有效期
        RelativeLayout alipay_layout = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_layout"));
        TextView alipay_money = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_cnt"));
        TextView alipay_time = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_date"));
        TextView alipay_body = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_limit"));
        // Exactly one of the two layouts is visible for any coupon, chosen by whether the type is
        // 50.
        shengxiao_ll.setVisibility(ad.getCouponType() == 50 ? View.GONE : View.VISIBLE);
        alipay_layout.setVisibility(ad.getCouponType() == 50 ? View.VISIBLE : View.GONE);
        if(ad.getCouponType() != 50){
            // Only characters 0 to 1, the "￥" sign, are set to 12sp. For an amount of 20 the text
            // is "￥20", and just the "￥" is resized.
            money.setText(SpannableUtils.spannableTextSize(String.format("￥%s", ad.getCouponMoney()),0,1, DisplayUtils.sp2px(mContext, 12),false));
            // The amount and the right panel both get their selected state from isUsable, so
            // usable coupons can be styled apart from unusable ones.
            money.setSelected(ad.isUsable());
            money1.setSelected(ad.isUsable());
            yuyueshuoming.setText(ad.getCouponName());
            active_date.setText(ad.getValidateTime());
        }else{
            // Characters 0 to 8 cover exactly the 8-character label "当前代金券余额：", so only the label
            // is recoloured and "￥" and the amount keep the default colour.
            alipay_money.setText(SpannableUtils.spannableTextColor(mContext,String.format("当前代金券余额：￥%s", ad.getCouponMoney()),0,8, ResourceUtils.getColorId(mContext,"yixin_text_color")));
            alipay_time.setText(ad.getValidateTime());
            alipay_body.setText(ad.getTipInfo());
        }


        return inflate;
    }
}
