/*
 * Adapts the template item list to RecyclerView rows, each row one TableView. onBindViewHolder
 * copies an item's title, type and options into the row's TableView. The row count is the list
 * size.
 */
package com.zendetro.cloud.gsmanagement.table;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendetro.cloud.gsmanagement.R;
import com.zendetro.cloud.gsmanagement.bean.TableBean;

import java.util.List;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolder>{

    private Context mContext;
    private List<TableBean.DataBean.TemplateVosBean> dataBean;


    /**
     * The list is kept by reference, so the caller's list is what the rows read.
     */
    public TableAdapter(Context context,List<TableBean.DataBean.TemplateVosBean> dataBean){
        mContext = context;
        this.dataBean = dataBean;
    }

    /*
    内部类通过itemView获取数据项的TableView控件
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TableView tableView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain a TableView with id table_view, or tableView stays null.
            tableView = itemView.findViewById(R.id.table_view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_table_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /*
    适配数据填充
     */
    @Override
    public void onBindViewHolder(@NonNull TableAdapter.ViewHolder holder, int position) {
        // All three option setters get the same dictionary items whatever the type is. Only the
        // input that setTableType made visible shows them.
        holder.tableView.textView.setText(dataBean.get(position).getTitle());
        holder.tableView.setTableType(dataBean.get(position).getType());
        holder.tableView.setRadio(dataBean.get(position).getDicItems());
        holder.tableView.setCheckBox(dataBean.get(position).getDicItems());
        holder.tableView.setTypeSpinner(dataBean.get(position).getDicItems());
    }

    @Override
    public int getItemCount() {
        return dataBean.size();
    }


}
