/*
 * Feeds a list of money accounts to an AdapterView, one row per account showing its name and an
 * icon chosen from the account's type. The list starts empty and changes only through
 * setMoneyAccounts, which also redraws the view. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, so the child views are looked up once per inflated row.
 */
package com.elmetec.teacher.adapter.mine.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.MoneyAccount;

import java.util.ArrayList;
import java.util.List;

public class MoneyAccountsAdapter extends BaseAdapter{
    private List<MoneyAccount> moneyAccounts = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public MoneyAccountsAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list by reference and notifies the view. A null or empty list is ignored, so
     * the accounts already shown stay on screen and the list cannot be cleared this way.
     */
    public void setMoneyAccounts(List<MoneyAccount> moneyAccounts){
        if(moneyAccounts!=null&&moneyAccounts.size()>0){
            this.moneyAccounts = moneyAccounts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return moneyAccounts.size();
    }

    @Override
    public MoneyAccount getItem(int position) {
        return moneyAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            // The row is inflated with no parent, so the root's layout attributes from the XML are
            // not resolved against the list.
            convertView = inflater.inflate(R.layout.item_money_account, null);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.ivAccountIcon = (ImageView)convertView.findViewById(R.id.ivAccountIcon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        MoneyAccount moneyAccount = getItem(position);
        if(moneyAccount!=null){
            // Type "1" gets the pay_icon_wechat drawable and type "2" the pay_icon_zhifubao
            // drawable. Any other type, null included, sets no background here, since
            // "1".equals(null) is false.
            if("1".equals(moneyAccount.getType())){
                holder.ivAccountIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.pay_icon_wechat));
            }else if("2".equals(moneyAccount.getType())){
                holder.ivAccountIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.pay_icon_zhifubao));
            }
            // Runs whenever the item itself is non-null, whatever its type.
            holder.tvTitle.setText(moneyAccount.getName());
        }
        return convertView;
    }

    private final class ViewHolder{
        private TextView tvTitle;
        private ImageView ivAccountIcon;
    }
}
