/*
 * Shows the user's saved addresses in a RecyclerView, followed by one extra footer row that opens
 * the address editor. Each address row shows its default state, name and phone, and detail text,
 * and offers set-default, edit and delete actions. Delete is confirmed in a dialog first. Delete
 * and set-default are sent asynchronously through the API client with the address id in a JSON
 * body. On success the adapter either removes the row locally or asks its listener to reload the
 * list. Row taps arrive through the base adapter's onItemClick hook and go to the editor or to the
 * listener.
 */
package com.zenleren.brushface.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenleren.brushface.R;
import com.zenleren.brushface.activity.EditAddressActivity;
import com.zenleren.brushface.api.ApiClient;
import com.zenleren.brushface.api.ApiService;
import com.zenleren.brushface.api.JsonBodyBuilder;
import com.zenleren.brushface.entity.AddressItem;
import com.zenleren.brushface.entity.BaseRes;
import com.zenleren.brushface.util.Constants;
import com.zenleren.brushface.util.SpUtils;
import com.zenleren.brushface.util.ToastUtil;
import com.zenleren.brushface.view.CommonViewHolder;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressAdapter extends BaseRecyclerAdapter<AddressItem> {

    /**
     * Read once at construction from shared preferences, with 0 as the fallback passed here when
     * no id is stored.
     */
    private final int userId;
    /**
     * Stays null until setListener is called; the set-default and row-click paths skip notifying
     * while it is null.
     */
    private OnAddressActionListener listener;

    public AddressAdapter(Context context) {
        super(context);
        userId = SpUtils.getInt(context, Constants.KEY_UID, 0);
    }

    // The last row is the "add address" footer.
    @Override
    public int getItemCount() {
        // An empty list therefore still renders one row, the footer at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 addresses, positions 0 to 2 get type 0 and position 3 gets type 1, which selects
        // the footer layout in getItemLayout.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        // The footer layout has none of the address views looked up below, so binding stops here.
        if (getItemViewType(position) == 1) {
            return;
        }
        final AddressItem address = items.get(position);
        CheckBox cbCheck = holder.findView(R.id.cb_check);
        TextView nameView = holder.findView(R.id.name_phone);
        TextView addressView = holder.findView(R.id.address);
        TextView setDefault = holder.findView(R.id.setDefault);
        TextView edit = holder.findView(R.id.edit);
        TextView delete = holder.findView(R.id.delete);
        // Both branches set the checkbox and button visibility because holders are recycled and
        // would otherwise keep the previous row's state.
        if (address.isIs_default()) {
            cbCheck.setChecked(true);
            setDefault.setVisibility(View.GONE);
        } else {
            cbCheck.setChecked(false);
            setDefault.setVisibility(View.VISIBLE);
        }
        nameView.setText(address.getName() + "，" + address.getTel());
        addressView.setText(address.getAddress_xq().trim());
        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address.isIs_default()) {
                    return;
                }
                // Only the id is sent; the local item's default flag is not changed here and is
                // refreshed through the listener after success.
                setDefaultAddress(address.getId());
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditAddressActivity.class);
                // The whole AddressItem travels as an intent extra, so it must be Parcelable or
                // Serializable for this overload to compile.
                intent.putExtra("address", address);
                context.startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time and is later used to remove the
                // row locally.
                showDeleteDialog(address.getId(), position);
            }
        });
    }

    /**
     * Buttons exist only after show(), so styling has to follow it.
     */
    private void showDeleteDialog(final int addressId, final int position) {
        // The dialog cannot be dismissed by tapping outside or pressing back, so the user must
        // choose; only the positive button triggers the delete, and the null negative listener
        // just closes it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定要删除此地址？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(addressId, position);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#8C8C8C"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }

    /**
     * Null bodies and network failures are ignored without feedback; only a parsed response with
     * success false shows its message.
     */
    private void deleteAddress(int addressId, final int position) {
        RequestBody body = JsonBodyBuilder.getInstance(context)
                .put("id", addressId)
                .build();
        ApiClient.getInstance(context)
                .createService(ApiService.class)
                .deleteAddress(body)
                .enqueue(new Callback<BaseRes>() {
                    @Override
                    public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                        BaseRes res = response.body();
                        if (res == null) {
                            return;
                        }
                        if (res.success) {
                            // When the deleted address was the only one, the listener is asked to
                            // reload instead of removing the row locally. This call does not check
                            // the listener for null, so setListener must have been called before a
                            // delete can finish.
                            if (items.size() == 1) {
                                listener.onAddressListChanged();
                            } else {
                                // The base removeItem rebinds the rows after this position,
                                // including the footer, so their click handlers capture their
                                // shifted positions.
                                removeItem(position);
                            }
                        } else {
                            ToastUtil.show(context, res.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRes> call, Throwable t) {

                    }
                });
    }

    /**
     * On success the whole list is reloaded through the listener, because the previous default
     * item also changes state and nothing here updates it locally.
     */
    private void setDefaultAddress(int addressId) {
        RequestBody body = JsonBodyBuilder.getInstance(context)
                .put("id", addressId)
                .build();
        ApiClient.getInstance(context)
                .createService(ApiService.class)
                .setDefaultAddress(body)
                .enqueue(new Callback<BaseRes>() {
                    @Override
                    public void onResponse(Call<BaseRes> call, Response<BaseRes> response) {
                        BaseRes res = response.body();
                        if (res == null) {
                            return;
                        }
                        if (res.success) {
                            if (listener != null) {
                                listener.onAddressListChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRes> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        if (getItemViewType(position) == 1) {
            // Unlike the edit button, this intent carries no address extra.
            context.startActivity(new Intent(context, EditAddressActivity.class));
        } else {
            AddressItem address = items.get(position);
            if (listener != null) {
                listener.onAddressClick(address);
            }
        }
    }

    public void setListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayout(int viewType) {
        // View type 1 is the footer produced by getItemViewType.
        if (viewType == 1) {
            return R.layout.address_layout;
        }
        return R.layout.address_item;
    }

    /**
     * onAddressClick receives the tapped row's item. onAddressListChanged asks the host to reload
     * after a server-side change.
     */
    public interface OnAddressActionListener {

        void onAddressClick(AddressItem address);

        void onAddressListChanged();

    }

}
