/*
 * Shows a list of login type strings as a grid of text buttons for the login page and reports each
 * click with the tapped type. Each item is a TextView built in code with a rounded gray background
 * drawable looked up by name. Its label is the LoginFormat login name when the type maps to one,
 * or else the raw type string.
 */
package app.login.other.type.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ScreenUtil;

import com.common.account.utils.LoginFormat;

import java.util.List;

import res.ResourceUtil;

/**
 * The login page's grid of the other (third-party) login types: one button a type, named after it.
 */
public class OtherLoginTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * position is the row's adapter position when the click happens, and data is that row's login
     * type string.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View itemView, int position, String data);
    }

    private final Context context;
    private final List<String> dataList;
    private OnItemClickListener onItemClickListener;

    public OtherLoginTypeAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(0xFF333333);
        item.setBackgroundResource(ResourceUtil.getIdentifier("drawable", "login_shape_round_bg_gray"));
        // Each button fills the cell's width and is 40 dp high; with a 4 dp margin on every side,
        // two neighbouring buttons stand 8 dp apart.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dp2px(context, 40));
        int margin = ScreenUtil.dp2px(context, 4);
        params.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(params);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String type = dataList.get(position);
        // A type that LoginFormat does not know is shown as its own label.
        LoginFormat format = LoginFormat.fromLoginType(type);
        ((TextView) holder.itemView).setText(format == null ? type : format.getLoginName());
        // The listener is read when the click happens, so a listener set after binding still gets
        // the event; getAdapterPosition gives the row's current position rather than the position
        // at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((RecyclerView) holder.itemView.getParent(), v,
                        holder.getAdapterPosition(), type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
