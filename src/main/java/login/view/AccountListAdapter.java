/*
 * Builds the rows of an account list for an AdapterView, keeping at most the first account of the
 * list it is given. The constructor and setAccounts store that one-entry list and mark it active.
 * getView then builds every view of a row in code, fills it from the AccountBindBean at that
 * position, and decides whether the green badge or the status text shows. Taps on a row's status
 * text reach onClick, which forwards them to the OnButtonClickListener set through
 * setOnButtonClick. Subclasses supply the status text colour and the name of the strip's
 * background drawable.
 */
package login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.ScreenUtil;
import com.common.account.bean.AccountBindBean;
import com.common.account.utils.LoginFormat;
import res.ResourceUtil;
import core.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until a non-empty list arrives. After that it holds
     * subList(0, 1), which is a view of the caller's list and not a copy, so that list must not be
     * structurally changed while this adapter uses it.
     */
    private List<AccountBindBean> accounts = new ArrayList<>();
    /**
     * Set to 1 once an account is stored and never reset. getView shows the badge or the status
     * text only for position 0 while this is 1.
     */
    private int firstActive;

    private OnButtonClickListener listener;
    /**
     * Keeps only the first entry of accounts; bindCount is not read. accounts must be non-null
     * because isEmpty is called on it. With an empty list the adapter stays empty and firstActive
     * stays 0.
     */
    public AccountListAdapter(Context context, ArrayList<AccountBindBean> accounts, int bindCount) {
        this.context = context;
        if(!accounts.isEmpty()) {
            this.accounts = accounts.subList(0, 1);
            this.firstActive = 1;
        }
    }

    /**
     * Selects the first entry the same way as the constructor, then tells the attached view to
     * redraw. An empty list leaves the earlier stored account in place, but the redraw is still
     * requested.
     */
    public void setAccounts(ArrayList<AccountBindBean> accounts, int bindCount) {
        if(!accounts.isEmpty()) {
            this.accounts = accounts.subList(0, 1);
            this.firstActive = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    /**
     * The position doubles as the id, so an id matches the same account only while the stored list
     * is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call; convertView is ignored, so no row is reused. The row is a
     * 66dp white RelativeLayout with a 56dp strip centred vertically, which leaves 5dp above and
     * below. From left to right the strip holds the icon, the name, the badge and the status text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        RelativeLayout rowView = new RelativeLayout(context);

        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowView.setBackgroundColor(Color.WHITE);
        rowParams.height = ScreenUtil.dp2px(context, 66);
        rowView.setLayoutParams(rowParams);

        LinearLayout strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // getBackgroundName() must name a drawable resource, because ResourceUtil looks it up by
        // that name.
        strip.setBackgroundResource(ResourceUtil.getIdentifier("drawable", getBackgroundName()));
        RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        stripParams.height = ScreenUtil.dp2px(context, 56);
        stripParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowView.addView(strip, stripParams);

        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconViewParams.gravity = Gravity.CENTER_VERTICAL;
        iconViewParams.height = ScreenUtil.dp2px(context, 30);
        iconViewParams.width =  ScreenUtil.dp2px(context, 30);
        iconViewParams.setMargins(ScreenUtil.dp2px(context, 12),0,0,0);
        strip.addView(iconView, iconViewParams);

        TextView nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setMaxEms(10);
        nameView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the name take the spare width, which pushes the badge and the status text
        // to the right end of the strip.
        textParams.weight = 1;
        textParams.setMargins(ScreenUtil.dp2px(context, 6), 0, 0, 0);
        strip.addView(nameView, textParams);

        // 小绿点
        TextView badgeTextView = new TextView(context);
        badgeTextView.setGravity(Gravity.CENTER_VERTICAL);
        badgeTextView.setVisibility(View.INVISIBLE);
        badgeTextView.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_green"));
        LinearLayout.LayoutParams badgeTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeTextViewParams.gravity = Gravity.CENTER_VERTICAL;
        badgeTextViewParams.width = ScreenUtil.dp2px(context, 10);
        badgeTextViewParams.height = ScreenUtil.dp2px(context, 10);
        badgeTextViewParams.setMargins(0, 0, ScreenUtil.dp2px(context, 20), 0);
        strip.addView(badgeTextView, badgeTextViewParams);

        TextView arrowView = new TextView(context);
        arrowView.setGravity(Gravity.CENTER_VERTICAL);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        arrowView.setTextColor(Color.parseColor("#FF3875F6"));
        // All rows share this adapter as click listener, so the position tag is what lets the
        // OnButtonClickListener tell which row's status text was tapped.
        arrowView.setTag(position);
        arrowView.setOnClickListener(this);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.gravity = Gravity.CENTER_VERTICAL;
        arrowParams.setMargins(0, 0, ScreenUtil.dp2px(context, 10), 0);
             strip.addView(arrowView, arrowParams);

        ViewHolder.setIconView(holder,iconView);
        ViewHolder.setNameView(holder,nameView);
        ViewHolder.setBadgeView(holder,badgeTextView);
        ViewHolder.setStatusView(holder,arrowView);
        // The holder is attached to the row, but nothing in this class reads it back.
        rowView.setTag(holder);
        rowView.setId(position);

        ViewHolder.getIconView(holder).setBackgroundResource(accounts.get(position).getIconId());
        // getType() is called on directly here, so it must not be null. A guest account shows the
        // localized guest label instead of its name.
        if(accounts.get(position).getType().equals(LoginFormat.TU.getLoginType())) {
            ViewHolder.getNameView(holder).setText(Logger2.getStrings().getString("jh_login_guest"));
        }else{
            ViewHolder.getNameView(holder).setText(accounts.get(position).getName());
        }

        // This visibility is only provisional: the position check below sets the final state of
        // both the badge and the status text.
        ViewHolder.getBadgeView(holder).setVisibility(View.VISIBLE);
        ViewHolder.getStatusView(holder).setText(accounts.get(position).getStatus());
        // Red is used only when the account is both bound and isSf(); every other case uses the
        // subclass's getStatusColor().
        if(accounts.get(position).isBind() && accounts.get(position).isSf()){
            ViewHolder.getStatusView(holder).setTextColor(Color.RED);
        }else{
            ViewHolder.getStatusView(holder).setTextColor(getStatusColor());
        }

        AccountBindBean account = accounts.get(position);
        // For the stored first account, a guest account hides the badge but keeps its space and
        // shows the status text. Any other type shows the green badge and removes the status text
        // from the layout. Rows that fail this check hide both but keep their space.
        if(position == 0 && firstActive == 1){
            if(TextUtils.equals(LoginFormat.TU.getLoginType(), account.getType())){
                ViewHolder.getBadgeView(holder).setVisibility(View.INVISIBLE);
                ViewHolder.getStatusView(holder).setVisibility(View.VISIBLE);

            }else{
                ViewHolder.getBadgeView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getStatusView(holder).setVisibility(View.GONE);
            }

        }else{
            ViewHolder.getBadgeView(holder).setVisibility(View.INVISIBLE);
            ViewHolder.getStatusView(holder).setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Colour for status text in every case that is not red.
     */
    public abstract int getStatusColor();
    public abstract String getBackgroundName();

    /**
     * Forwards the tapped status text view, whose tag holds the row position. With no listener
     * set, the tap is only logged.
     */
    @Override
    public void onClick(View v) {
        Log.d("jdoe", "onClick: ");
        if(listener != null){
            listener.onButtonClick(v);
        }
    }

    /**
     * Holds the four views of one row, reached through static setters and getters. Each setter
     * returns the view it stored.
     */
    private static class ViewHolder {
        private ImageView iconView;
        private TextView statusView;
        private TextView nameView;
        private TextView badgeView;

        public static TextView setStatusView(ViewHolder viewHolder,TextView statusView) {
            viewHolder.statusView = statusView;
            return statusView;
        }

        public static TextView setNameView(ViewHolder viewHolder,TextView nameView) {
            viewHolder.nameView = nameView;
            return nameView;
        }

        public static ImageView setIconView(ViewHolder viewHolder,ImageView iconView) {
            viewHolder.iconView = iconView;
            return iconView;
        }

        public static TextView getNameView(ViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        public static TextView setBadgeView(ViewHolder viewHolder,TextView badgeView) {
            viewHolder.badgeView = badgeView;
            return badgeView;
        }

        public static ImageView getIconView(ViewHolder viewHolder) {
            return viewHolder.iconView;
        }

        public static TextView getStatusView(ViewHolder viewHolder) {
            return viewHolder.statusView;
        }

        public static TextView getBadgeView(ViewHolder viewHolder) {
            return viewHolder.badgeView;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being forwarded.
     */
    public void setOnButtonClick(OnButtonClickListener listener){
        this.listener = listener;
    }

    public interface OnButtonClickListener{
        public void onButtonClick(View view);
    }
}
