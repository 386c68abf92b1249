/*
 * Binds coupon entries to rows inflated from one layout that holds two alternative sections.
 * Coupon type 50 shows the balance section and hides the normal one, and every other type does the
 * reverse. Only the visible section's text views are filled, using the coupon at the row's
 * position.
 */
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
        // A new row is inflated on every call, so each view is built only from this position's
        // coupon and carries no state from an earlier row.
        ConponInfo.CouponList coupon = mList.get(position);
        View inflate = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,"yixin_sdk_item_djq_no_use"), null);
        LinearLayout normalLayout = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_layout"));
        TextView money = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_money_cnt"));//金额
        LinearLayout rightLayout = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_right_layout"));
        TextView normalLimit = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_limit"));//优惠券信息
        TextView normalDate = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_normal_date"));//优惠券有效期
        RelativeLayout balanceLayout = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_layout"));
        TextView balanceMoney = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_cnt"));
        TextView balanceDate = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_date"));
        TextView balanceLimit = inflate.findViewById(ResourceUtils.getId(mContext,"yixin_coupon_balance_limit"));
        // Both visibilities are set on every bind, so exactly one of the two sections shows for
        // any coupon type.
        normalLayout.setVisibility(coupon.getCouponType() == 50 ? View.GONE : View.VISIBLE);
        balanceLayout.setVisibility(coupon.getCouponType() == 50 ? View.VISIBLE : View.GONE);
        if(coupon.getCouponType() != 50){
            // For a money value of 20 the text is "￥20"; the span from index 0 to 1 starts at the
            // yuan sign and sets its size to 12sp converted to pixels for this screen.
            money.setText(SpannableUtils.spannableTextSize(String.format("￥%s", coupon.getCouponMoney()),0,1, DisplayUtils.sp2px(mContext, 12),false));
            // The selected state of the amount and of the right-hand block follows isUsable, so
            // any selected-state styling tells usable coupons apart from unusable ones.
            money.setSelected(coupon.isUsable());
            rightLayout.setSelected(coupon.isUsable());
            normalLimit.setText(coupon.getCouponName());
            normalDate.setText(coupon.getValidateTime());
        }else{
            // The label before the amount is nine characters long, so the colour span from 0 to 8
            // stays inside the label and the amount keeps its default colour.
            balanceMoney.setText(SpannableUtils.spannableTextColor(mContext,String.format("当前代金券余额：￥%s", coupon.getCouponMoney()),0,8, ResourceUtils.getColorId(mContext,"yixin_text_color")));
            balanceDate.setText(coupon.getValidateTime());
            balanceLimit.setText(coupon.getTipInfo());
        }


        return inflate;
    }
}
