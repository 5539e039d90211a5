/*
 * Fetches a form template from the server, shows each template item as one row of a RecyclerView,
 * and posts the user's answers back as JSON. onCreate starts the GET request. The network
 * callbacks touch no views; each sends a Message to handler, where what=0 marks the template
 * fetch, what=1 marks the submission, and arg1 carries the outcome. On a good fetch, handler calls
 * initTable, which binds tableBean's template items to a TableAdapter. The submit button runs
 * checkEmpty and then submit, which share the finish flag. Both methods pair the i-th RecyclerView
 * child with the i-th template item.
 */
package com.zendetro.cloud.gsmanagement.table;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zendetro.cloud.gsmanagement.R;
import com.zendetro.cloud.gsmanagement.bean.SubmitTableBean;
import com.zendetro.cloud.gsmanagement.bean.TableBean;
import com.zendetro.cloud.gsmanagement.utils.GsonUtil;
import com.zendetro.cloud.gsmanagement.utils.LogUtil;
import com.zendetro.cloud.gsmanagement.utils.OkHttpNetCallBack;
import com.zendetro.cloud.gsmanagement.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * <p>
 * Title : 模板填写页面
 * </p>
 */

public class TableActivity extends Activity implements OkHttpNetCallBack {
    /**
     * 网络请求URL
     */
    public static final String TABLE_URL = "http://192.168.1.130:8080/t_rgbd/findRbdByCode";
    /**
     * 提交数据网络请求URL
     */
    public static final String SUBMIT_TABLE_URL = "http://192.168.1.130:8080/t_rgbd/submitRgbd";
    /**
     * RecyclerView
     */
    private RecyclerView recyclerView;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 数据：该页需要填写的条目
     */
    public TableBean tableBean = null;

    /**
     * 判断是否填写完毕
     */
    private boolean finish = true;

    /**
     * Only shows the progress bar and starts the template request here; the list gets no layout
     * manager or adapter until the fetch succeeds and initTable runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        recyclerView = findViewById(R.id.table_recycle);
        // 填充数据->填充table->依据数据填充模板内容
        progressBar = findViewById(R.id.progress);
        // Stays visible until initTable hides it; the failure branches in handler only show a
        // toast, so on a failed fetch it keeps showing.
        progressBar.setVisibility(View.VISIBLE);
        // 网络请求数据
        OkHttpUtil.getAsyncGET(TABLE_URL,this);
    }

    /**
     * Click handler for the back arrow and the submit button, matched by view id.
     */
    public void btnClick(View view) {
        switch (view.getId()){
            case R.id.table_activity_title_back:
                finish();
                break;
            case R.id.table_btn_submit:
                // The order matters: checkEmpty may set finish to false, and submit reads that
                // flag at its start and then resets it.
                checkEmpty();
                submit();
                break;
        }
    }

    /**
     * 检查表格是否填写完
     *  <p>1.RadioGroup需要检测有没有选中
     *  <p>2.CheckBox需要检测有没有check
     *  <p>3.EditText需要检测有没有填写
     */

    private void checkEmpty() {
        // Walks the row views currently attached to the RecyclerView and reads the template item
        // at the same index to learn which input the row holds.
        for (int i = 0 ; i<recyclerView.getChildCount(); i++){
            final RelativeLayout relativeLayout = (RelativeLayout) recyclerView.getChildAt(i);
            // A row's type is taken from tableBean, so this needs a completed fetch; tableBean is
            // still null before that.
            switch ((tableBean.getData().getTemplateVos().get(i)).getType()){
                case TableView.TYPE_TEXT:
                    EditText editText = relativeLayout.findViewById(R.id.table_edit_text);
                    // An empty text box stops the check at once: one toast, finish set to false,
                    // and no further rows checked.
                    if (editText.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"请完整填写表格后提交",Toast.LENGTH_LONG).show();
                        finish = false;
                        return;
                    }
                    break;
                case TableView.TYPE_RADIO:
                    RadioGroup radioGroup = relativeLayout.findViewById(R.id.table_radio_group);
                    // The flag is true once any button in the group is checked, so a row passes
                    // when at least one option is selected.
                    boolean empty = false;
                    for(int j=0;j < radioGroup.getChildCount(); j++) {
                        RadioButton iv = (RadioButton)radioGroup.getChildAt(j);
                        if (iv.isChecked()){
                            empty = true;
                        }
                    }
                    if(!empty){
                        Toast.makeText(getApplicationContext(),"请完整填写表格后提交",Toast.LENGTH_LONG).show();
                        finish = false;
                        return;
                    }
                    break;
                case TableView.TYPE_CHECKBOX:
                    LinearLayout layout = relativeLayout.findViewById(R.id.checkbox_layout);
                    // Same rule as the radio row: at least one ticked box passes; none ticked
                    // fails.
                    boolean empty_check = false;
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        CheckBox checkBox = (CheckBox) layout.getChildAt(j);
                        if(checkBox.isChecked()){
                            empty_check = true;
                        }
                    }
                    if (!empty_check){
                        Toast.makeText(getApplicationContext(), "请完整填写表格后提交", Toast.LENGTH_LONG).show();
                        finish = false;
                        return;
                    }
                    break;
                // Spinner rows and unknown types are not checked here; a spinner always has a
                // current selection to submit.
                default:
                    break;
            }
        }
    }

    /**
     * Builds the answer bean from the row views and posts it as JSON; the server's reply comes
     * back through onSucceed(Response, int) or onFailure(String, int).
     */
    private void submit(){
        // A failed checkEmpty leaves finish false. This returns without sending and sets it back
        // to true, so the next tap checks again from a clean state.
        if (!finish){
            finish = true;
            return;
        }

        /*
        从RecyclerView中得到ID-Value
         */
        SubmitTableBean submitTableBean = new SubmitTableBean();
        // The submission number is the current time in milliseconds as decimal text, e.g. 12345 ms
        // gives "12345".
        String TableNumber = "" + System.currentTimeMillis();
        submitTableBean.setNo(TableNumber);
        submitTableBean.setRgbdId(tableBean.getData().getId());
        List<SubmitTableBean.TemplateSubmitVosBean> templateSubmitVos = new ArrayList<>();
        // Each row adds at most one answer with the template item's id and name. A radio row adds
        // one answer per checked button.
        for (int i = 0 ; i<recyclerView.getChildCount(); i++){
            RelativeLayout relativeLayout = (RelativeLayout) recyclerView.getChildAt(i);
            switch ((tableBean.getData().getTemplateVos().get(i)).getType()){
                case TableView.TYPE_TEXT:
                    EditText editText = relativeLayout.findViewById(R.id.table_edit_text);
                    LogUtil.d(editText.getText()+" ");
                    SubmitTableBean.TemplateSubmitVosBean templateSubmitVosBean = new SubmitTableBean.TemplateSubmitVosBean();
                    templateSubmitVosBean.setTemplateId(tableBean.getData().getTemplateVos().get(i).getId());
                    templateSubmitVosBean.setTemplateName(tableBean.getData().getTemplateVos().get(i).getName());
                    // Appending "" turns the Editable into its plain string contents.
                    templateSubmitVosBean.setTemplateValue(editText.getText() + "");
                    templateSubmitVos.add(templateSubmitVosBean);
                    break;
                case TableView.TYPE_RADIO:
                    RadioGroup radioGroup = relativeLayout.findViewById(R.id.table_radio_group);
                    // The submitted value is the button's tag, which TableView.setRadio set to the
                    // option's code; the shown label is used only in the log.
                    for(int j=0;j < radioGroup.getChildCount(); j++) {
                        RadioButton iv = (RadioButton)radioGroup.getChildAt(j);
                        if (iv.isChecked()){
                            LogUtil.d(iv.getText().toString()+iv.getTag());
                            SubmitTableBean.TemplateSubmitVosBean templateSubmitVosBean1 = new SubmitTableBean.TemplateSubmitVosBean();
                            templateSubmitVosBean1.setTemplateId(tableBean.getData().getTemplateVos().get(i).getId());
                            templateSubmitVosBean1.setTemplateName(tableBean.getData().getTemplateVos().get(i).getName());
                            templateSubmitVosBean1.setTemplateValue(iv.getTag() + "");
                            templateSubmitVos.add(templateSubmitVosBean1);
                        }
                    }
                    break;
                case TableView.TYPE_CHECKBOX:
                    LinearLayout layout = relativeLayout.findViewById(R.id.checkbox_layout);
                    // The codes of ticked boxes are joined in display order with "&", e.g. codes
                    // "1" and "3" ticked give "1&3"; a single tick gives just "1".
                    String checkBoxValue = "";
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        CheckBox checkBox = (CheckBox) layout.getChildAt(j);
                        if(checkBox.isChecked()){
                            LogUtil.d(checkBox.getText()+" "+checkBox.getTag());
                            // Only the second and later codes get the "&" prefix, so the string
                            // never starts with a separator.
                            if (!checkBoxValue.equals("")) {
                                checkBoxValue += "&" + checkBox.getTag();
                            }else {
                                checkBoxValue += checkBox.getTag()+"";
                            }
                        }
                    }
                    // Unlike the radio case, a checkbox row always adds exactly one answer, even
                    // when the joined string is empty.
                    SubmitTableBean.TemplateSubmitVosBean templateSubmitVosBean2 = new SubmitTableBean.TemplateSubmitVosBean();
                    templateSubmitVosBean2.setTemplateId(tableBean.getData().getTemplateVos().get(i).getId());
                    templateSubmitVosBean2.setTemplateName(tableBean.getData().getTemplateVos().get(i).getName());
                    templateSubmitVosBean2.setTemplateValue(checkBoxValue);
                    templateSubmitVos.add(templateSubmitVosBean2);
                    break;
                case TableView.TYPE_SPINNER:
                    Spinner spinner = relativeLayout.findViewById(R.id.table_spinner);
                    LogUtil.d(spinner.getSelectedItem() + "");
                    SubmitTableBean.TemplateSubmitVosBean templateSubmitVosBean3 = new SubmitTableBean.TemplateSubmitVosBean();
                    templateSubmitVosBean3.setTemplateId(tableBean.getData().getTemplateVos().get(i).getId());
                    templateSubmitVosBean3.setTemplateName(tableBean.getData().getTemplateVos().get(i).getName());
                    // The value is the string form of the selected item, which is the option
                    // object TableView.setTypeSpinner put into the adapter.
                    templateSubmitVosBean3.setTemplateValue(spinner.getSelectedItem() + "");
                    templateSubmitVos.add(templateSubmitVosBean3);
                    break;
                default:
                    break;
            }
        }
        submitTableBean.setTemplateSubmitVos(templateSubmitVos);
        String subJson = GsonUtil.toJson(submitTableBean);
        // Tag 1 sends the reply to the tagged callbacks below, not the untagged ones used for the
        // template fetch.
        OkHttpUtil.getAsyncPostJson(SUBMIT_TABLE_URL,subJson,this,1);
        LogUtil.d(subJson);
    }


    @Override
    public void onSucceed(Response response) {
        // 解析json数据
        try {
            // Reading the body or parsing it as TableBean can throw; either way the catch reports
            // arg1 = 1 (bad data) rather than a network error.
            String data = response.body().string();
            LogUtil.d(data);
            tableBean = GsonUtil.fromJson(data, TableBean.class);
            LogUtil.d(data);
            // Views are not touched here; the message lets handler, created with the activity, run
            // initTable.
            Message message = new Message();
            message.what = 0;
            message.arg1 = 0;
            handler.sendMessage(message);
        }catch (Exception e){
            // 数据格式错误
            Message message = new Message();
            // arg1 = 1 shows "数据返回错误" in handler.
            message.what = 0;
            message.arg1 = 1;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(String message) {
        // A failed template request is reported as what=0, arg1=2, which shows the network toast;
        // the failure text is not used.
        Message message1 = new Message();
        message1.what = 0;
        message1.arg1 = 2;
        handler.sendMessage(message1);

    }

    /**
     * 获取到Table所需数据后初始化Table页面
     */
    private void initTable(){
        // Hides the spinner wheel that onCreate showed.
        progressBar.setVisibility(View.INVISIBLE);
        // RecycleView：1、设置LayoutManager 2、设置Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the template item list itself; row i of the list is template item i,
        // and checkEmpty and submit rely on this.
        TableAdapter tableAdapter = new TableAdapter(this,tableBean.getData().getTemplateVos());
        recyclerView.setAdapter(tableAdapter);
    }

    /**
     * Handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The what value tells fetch results from submit results; the same arg1 number means
            // different things in the two groups.
            switch (msg.what){
                // Results of the template fetch: 0 success, 1 bad response body, 2 request failed.
                case 0:
                    switch (msg.arg1){
                        case 0:
                            // 获取到Table所需数据后初始化
                            initTable();
                            break;
                        case 1:
                            // 数据有错
                            Toast.makeText(getApplicationContext(), "数据返回错误", Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            // 网络错误
                            Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;
                // Results of the submission: arg1 is the code field of the server's reply, or 1
                // when onFailure(String, int) reports a request failure.
                case 1:
                    switch (msg.arg1){
                        case 0:
                            // 提交成功：关闭页面
                            Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        // A server code of -1 falls here. Any code not listed shows nothing and
                        // leaves the page open.
                        case -1:
                            // 提交失败
                            Toast.makeText(getApplicationContext(),"提交失败,请联系管理员",Toast.LENGTH_LONG).show();
                            break;
                        // A server code of 1 shows the same toast as a failed request, since both
                        // use arg1 = 1.
                        case 1:
                            // 网络错误
                            Toast.makeText(getApplicationContext(),"提交失败,请检查网络或服务器",Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            // 表格未填写完整
                            Toast.makeText(getApplicationContext(),"请填写数据",Toast.LENGTH_LONG).show();
                            break;
                    }
                    break;
            }
            // Returning false tells the Handler the message is not fully handled, which lets its
            // own handleMessage run after this callback.
            return false;
        }
    });

    /*
    测试数据
     */
    public String test = "{\n" +
            "    \"code\": 0,\n" +
            "    \"msg\": null,\n" +
            "    \"data\": {\n" +
            "        \"id\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "        \"code\": \"测试编号22\",\n" +
            "        \"name\": \"测试名称22\",\n" +
            "        \"desc\": \"1222\",\n" +
            "        \"remark\": \"备注22\",\n" +
            "        \"templateVos\": [\n" +
            "            {\n" +
            "                \"id\": \"402881f372b5e6be0172b5ea7fa50001\",\n" +
            "                \"rgbdId\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "                \"name\": \"age\",\n" +
            "                \"title\": \"年龄\",\n" +
            "                \"type\": \"text\",\n" +
            "                \"orderIndex\": 1,\n" +
            "                \"dictionaryDesc\": null,\n" +
            "                \"dicItems\": null\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": \"402881f372b5e6be0172b5ead90a0002\",\n" +
            "                \"rgbdId\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "                \"name\": \"sex\",\n" +
            "                \"title\": \"性别\",\n" +
            "                \"type\": \"radio\",\n" +
            "                \"orderIndex\": 1,\n" +
            "                \"dictionaryDesc\": \"性别\",\n" +
            "                \"dicItems\": [\n" +
            "                    {\n" +
            "                        \"code\": \"0\",\n" +
            "                        \"text\": \"男\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"1\",\n" +
            "                        \"text\": \"女\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": \"402881f372b5e6be0172b5eb74860003\",\n" +
            "                \"rgbdId\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "                \"name\": \"like\",\n" +
            "                \"title\": \"户籍\",\n" +
            "                \"type\": \"checkbox\",\n" +
            "                \"orderIndex\": 1,\n" +
            "                \"dictionaryDesc\": \"户籍状况代码\",\n" +
            "                \"dicItems\": [\n" +
            "                    {\n" +
            "                        \"code\": \"1\",\n" +
            "                        \"text\": \"集体户\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"2\",\n" +
            "                        \"text\": \"非集体户\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"3\",\n" +
            "                        \"text\": \"其他\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": \"402881ec734622c50173463ae8d30000\",\n" +
            "                \"rgbdId\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "                \"name\": \"xb\",\n" +
            "                \"title\": \"男女\",\n" +
            "                \"type\": \"radio\",\n" +
            "                \"orderIndex\": 4,\n" +
            "                \"dictionaryDesc\": \"性别\",\n" +
            "                \"dicItems\": [\n" +
            "                    {\n" +
            "                        \"code\": \"0\",\n" +
            "                        \"text\": \"男\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"1\",\n" +
            "                        \"text\": \"女\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "\t\t\t       {\n" +
            "                \"id\": \"402881ec734622c50173463ae8d30000\",\n" +
            "                \"rgbdId\": \"402881f7729cd90901729cdbdda10000\",\n" +
            "                \"name\": \"xb\",\n" +
            "                \"title\": \"爱好\",\n" +
            "                \"type\": \"spinner\",\n" +
            "                \"orderIndex\": 4,\n" +
            "                \"dictionaryDesc\": \"爱好\",\n" +
            "                \"dicItems\": [\n" +
            "                    {\n" +
            "                        \"code\": \"0\",\n" +
            "                        \"text\": \"王者荣耀\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"1\",\n" +
            "                        \"text\": \"吃鸡\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"code\": \"2\",\n" +
            "                        \"text\": \"LoLskifafjfioejf\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        ]\n" +
            "    }\n" +
            "}";

    /**
     * Shape of the submit reply: only code is used, read in onSucceed(Response, int) and passed to
     * handler as arg1.
     */
    class ResultBean{

        private int code;
        private String msg;
        private String data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Receives the submit reply; the tag is not checked, since only submit uses the tagged
     * request.
     */
    @Override
    public void onSucceed(Response response, int tag) {
        try {
            String json = response.body().string();
            LogUtil.d(json);
            // A body that cannot be read or parsed is caught below and sends no message, so the
            // user sees no toast in that case.
            ResultBean bean = GsonUtil.fromJson(json,ResultBean.class);
            Message message = new Message();
            message.what = 1;
            // A code of 0 closes the page after the success toast; see handler for the other
            // values.
            message.arg1 = bean.getCode();
            handler.sendMessage(message);
        }catch (Exception e){
        }
    }

    /**
     * A failed submit request is mapped to what=1, arg1=1; the message text is only logged.
     */
    @Override
    public void onFailure(String message, int tag) {
        LogUtil.d(message);
        Message message1 = new Message();
        message1.what = 1;
        message1.arg1 = 1;
        handler.sendMessage(message1);

    }
}
