/*
 * Lists saved login usernames inside a popup window and lets each row be deleted. The list, the
 * UserDao and the PopupWindow all come from the constructor; a delete removes the name from the
 * DAO and from that same list, refreshes the rows, and closes the popup once none remain.
 */
package im.yixin.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.services.bean.LoginHistoryBean;
import im.yixin.sdk.services.db.UserDao;

import java.util.List;

public class LoginHistoyAdapter extends BaseAdapter {

    private List<LoginHistoryBean> mList;
    private Context mContext;
    private UserDao mUserDao;
    private PopupWindow mPopupWindow;

    /**
     * The list reference is stored rather than copied, so deletions made here also change the
     * caller's list.
     */
    public LoginHistoyAdapter(Context context, List<LoginHistoryBean> list, UserDao userDao,PopupWindow popupWindow) {
        super();
        mContext = context;
        mList = list;
        mUserDao = userDao;
        mPopupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null, so getView reads rows straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View inflate = View.inflate(mContext, ResourceUtils.getLayoutId(mContext,"yixin_sdk_item_login_history"), null);
        TextView userName = inflate.findViewById(ResourceUtils.getId(mContext,"sdk_user_accout_history"));
        TextView userDelete = inflate.findViewById(ResourceUtils.getId(mContext,"sdk_delete_this_history"));
        userName.setText(mList.get(position).getUsername());
        userDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DAO delete runs first, while the entry at this position is still in the list
                // to read its username from.
                mUserDao.delete(mList.get(position).getUsername());
                mList.remove(mList.get(position));
                notifyDataSetChanged();
                // With no rows left the popup would stay open and empty, so it is dismissed.
                if (mList.size() == 0) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return inflate;
    }
}
