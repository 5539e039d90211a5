/*
 * A form row view: a title plus four input controls, with one of them shown according to a
 * template type string. The two-argument constructor inflates the layout and looks up the
 * controls. TableAdapter then calls setTableType and the three option setters, which fill the
 * radio group, the checkbox layout and the spinner from a template item's dictionary items.
 * TableActivity later finds these controls by id to read the answers.
 */
package com.zendetro.cloud.gsmanagement.table;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetro.cloud.gsmanagement.R;
import com.zendetro.cloud.gsmanagement.bean.TableBean;

import java.util.List;

public class TableView extends RelativeLayout {

    /**
     * These strings must match the type values in the template data; TableActivity also switches
     * on them when checking and reading rows.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_SPINNER = "spinner";

    /**
     * Holds the last type given to setTableType. It starts as an empty string, which matches no
     * type case.
     */
    private String mType = "";
    public TextView textView;
    public Context mContext;
    public RadioGroup radioGroup;
    public LinearLayout checkboxLayout;
    public Spinner spinner;

    /**
     * This constructor neither inflates the layout nor sets the fields, so they stay null; the
     * setters need an instance built through the attribute-set constructor, as XML inflation does.
     */
    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as the root attaches the layout's views as children of this
        // RelativeLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.table_view_layout,this);
        radioGroup = findViewById(R.id.table_radio_group);
        checkboxLayout = findViewById(R.id.checkbox_layout);
        spinner = findViewById(R.id.table_spinner);
        textView = findViewById(R.id.table_name);
    }

    /**
     * 依据模板类型显示输入框、单选框、多选框或下拉框，选项信息在{@link #setRadio(List)},{@link #setCheckBox(List)},{@link #setTypeSpinner(List)}中设置
     * @param type          模板类型
     */
    public void setTableType(String type){
        // Only the matching control is made visible and nothing is hidden, so the others keep the
        // visibility they already have. An unknown type shows no input, and a null type throws
        // NullPointerException from the string switch.
        mType = type;
        switch (mType){
            case TYPE_TEXT:
                findViewById(R.id.table_edit_text).setVisibility(View.VISIBLE);
                break;
            case TYPE_RADIO:
                findViewById(R.id.table_radio_group).setVisibility(View.VISIBLE);
                break;
            case TYPE_CHECKBOX:
                findViewById(R.id.checkbox_layout).setVisibility(View.VISIBLE);
                break;
            case TYPE_SPINNER:
                findViewById(R.id.table_spinner).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 将单选选项添加至单选框
     * <p>通过{@link TableBean#getData()}获取到List<TableBean.DataBean.TemplateVosBean></p>
     * <p>通过{@link TableBean.DataBean.TemplateVosBean#getDicItems()}获取到单选框选项信息</p>
     * @param radioList     单选框选项List
     */
    public void setRadio(List<TableBean.DataBean.TemplateVosBean.DicItemsBean> radioList){
        // Null or empty lists add nothing. Buttons are added after any the group already holds.
        // Each button shows the item's text and carries its code as tag, which TableActivity
        // submits as the value.
        if (radioList!=null && radioList.size()>0){
            for(TableBean.DataBean.TemplateVosBean.DicItemsBean radio : radioList){
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(radio.getText());
                radioButton.setTag(radio.getCode());
                radioGroup.addView(radioButton);
            }
        }
    }

    /**
     * 将多选选项添加至多选框
     * <p>通过{@link TableBean#getData()}获取到List<TableBean.DataBean.TemplateVosBean></p>
     * <p>通过{@link TableBean.DataBean.TemplateVosBean#getDicItems()}获取到多选框选项信息</p>
     * @param checkList     多选框选项List
     */
    public void setCheckBox(List<TableBean.DataBean.TemplateVosBean.DicItemsBean> checkList){
        // Works like setRadio: each box keeps the item's code as its tag, and TableActivity joins
        // the ticked codes with "&".
        if (checkList!=null && checkList.size()>0){
            for(TableBean.DataBean.TemplateVosBean.DicItemsBean check : checkList){
                CheckBox checkBox = new CheckBox(mContext);
                checkBox.setText(check.getText());
                checkBox.setTag(check.getCode());
                checkboxLayout.addView(checkBox);
            }
        }
    }

    /**
     * 将下拉选项添加至下拉框
     * <p>通过{@link TableBean#getData()}获取到List<TableBean.DataBean.TemplateVosBean></p>
     * <p>通过{@link TableBean.DataBean.TemplateVosBean#getDicItems()}获取到下拉框选项信息</p>
     * @param spinnerList     下拉框选项List
     */
    public void setTypeSpinner(List<TableBean.DataBean.TemplateVosBean.DicItemsBean> spinnerList){
        if (spinnerList!=null && spinnerList.size()>0){
            // ArrayAdapter shows each item's toString() in the spinner_item_text view. A null or
            // empty list leaves the spinner's adapter unchanged.
            ArrayAdapter<TableBean.DataBean.TemplateVosBean.DicItemsBean> adapter = new ArrayAdapter<>(mContext,R.layout.spinner_item,R.id.spinner_item_text,spinnerList);
            spinner.setAdapter(adapter);
        }
    }
}
