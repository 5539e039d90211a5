/*
 * Adapts a list of SearchContactBean results to rows showing a contact name and number,
 * highlighting the part that matches the current query. Row count and contents come from the bean
 * list given to setSearchContactBean, not from the cursor handed to the constructor. For each row,
 * getView uses a fuzzy-match highlighter when the name doesn't literally contain the query but
 * match indexes are present, and a prefix highlighter on the name or number otherwise. Non-touch
 * builds also put a type label before the number and skip highlighting on the row recorded by
 * setSelected. The query and the selection can be changed between redraws.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.ContactsSearchHighlighter;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.PrefixHighlighter;

/**
 * 联系人本地模糊匹配ListView的数据适配器
 */
public class FuzzySearchContactsAdpter extends SimpleCursorAdapter {

    private static final java.lang.String TAG = "FuzzySearchAdpter";

    /**
     * Number type codes compared against the bean's numeric type string in getView; each one picks
     * the label shown before the number.
     */
    private static final int NUM_HOME_TYPE = 1;

    private static final int NUM_MOBILEPHONE_TYPE = 2;

    private static final int NUM_ORG_TYPE = 3;

    private static final int NUM_ORGFAX_TYPE = 4;

    private static final int NUM_HOMEFAX_TYPE = 5;

    private static final int NUM_PAGER_TYPE = 6;

    private static final int NUM_OTHER_TYPE = 7;

    private static final int NUM_TMO_TYPE = 101; // 集团号码

    private static final int NUM_SWITCHBOARD_TYPE = 12;

    private Context mContext;

    /**
     * Rows shown by the list; it starts empty, so getCount is zero until setSearchContactBean
     * supplies results.
     */
    private ArrayList<SearchContactBean> mSearchContactsBean;

    private PrefixHighlighter mPrefixHighlighter;

    private ContactsSearchHighlighter mContactsSearchHighlighter;

    private String mQueryString; // 输入关键字

    /**
     * Row left unhighlighted on non-touch builds; -1 means no row is excluded.
     */
    private int mSelectedPos = -1;

    /**
     * Read once in the constructor; when it is non-empty, setHighLighterText lets CountryCodeUtils
     * work out which part of the number matches the query.
     */
    private String countryCode = "";

    public FuzzySearchContactsAdpter(Context context, int layout, Cursor c, String[] from,
            int[] to, int flags, String queryString) {
        super(context, layout, c, from, to, flags);
        mQueryString = queryString;
        mContext = context;
        mSearchContactsBean = new ArrayList<SearchContactBean>();
        // Both highlighters share the app theme colour, so name and number matches look the same.
        int highLighterColor =
                context.getResources().getColor(
                        ResourceUtil.getColorId(mContext, "people_app_theme_color"));
        mPrefixHighlighter = new PrefixHighlighter(highLighterColor);
        mContactsSearchHighlighter = new ContactsSearchHighlighter(context, highLighterColor);
        // 获取本地手机国家码
        countryCode = CountryCodeUtils.getCountryCode();

    }

    @Override
    public int getCount() {

        // Counts the search beans rather than cursor rows, so the list length follows
        // setSearchContactBean.
        return mSearchContactsBean.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its two text views are cached in a ViewHolder tag; a reused
        // row takes them from its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutId(mContext, "contact_people_item_search"), null);

            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "name"));
            holder.tv_number =
                    (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "number"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String userIdStr = mSearchContactsBean.get(position).getName();
        String userDnStr = mSearchContactsBean.get(position).getNumber();
        String numType = mSearchContactsBean.get(position).getNumberType();
        int[] matchIndex = mSearchContactsBean.get(position).getMatchIndex();
        String matchFrom = mSearchContactsBean.get(position).getMatchFrom();

        // A contact without a name shows its number in the name line instead.
        if (TextUtils.isEmpty(userIdStr)) {
            holder.tv.setText(userDnStr);
        } else {
            holder.tv.setText(userIdStr);
        }
        holder.tv_number.setText(userDnStr);
        // Non-touch builds show a type label before the number and honour the selected row; touch
        // builds highlight only when a query is set.
        if (!BuildUtil.isTouchScreen()) {
            // A name equal to the number marks a result with one line of text, so the number line
            // is hidden and only the name is highlighted.
            if (userDnStr.equals(userIdStr)) {
                ECLog.i(TAG, "search result is in Name");
                if (mSelectedPos != position) {
                    // Fuzzy highlighting is used only when the query is not a case-insensitive
                    // substring of the name and the bean carries both match indexes and their
                    // source; e.g. query "ab" against name "Abel" is a substring, so the prefix
                    // highlighter is used.
                    if (null != userIdStr && !userIdStr.toUpperCase().contains(mQueryString.toUpperCase())
                            && null != matchIndex && null != matchFrom) {
                        mContactsSearchHighlighter.setText(holder.tv, userIdStr,
                                mQueryString.toCharArray(), matchIndex, matchFrom);
                    } else {
                        mPrefixHighlighter.setText(holder.tv, userIdStr,
                                mQueryString.toCharArray());
                    }
                }
                holder.tv_number.setVisibility(View.GONE);

            } else {
                // The type stays -1 for an empty type string and so falls to the default label;
                // e.g. "2" selects the mobile label.
                int type = -1;
                if (!TextUtils.isEmpty(numType)) {
                    type = Integer.valueOf(numType);
                }
                ECLog.i(TAG, "num type is: " + type);
                String userDnPrefix = "";
                switch (type) {
                case NUM_SWITCHBOARD_TYPE:
                    userDnPrefix =
                            ResourceUtil.getString(mContext, "num_switchboard_type");
                    break;
                case NUM_HOME_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_home_type");
                    break;
                case NUM_MOBILEPHONE_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_mobile_type");
                    break;
                case NUM_ORG_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_org_type");
                    break;
                case NUM_ORGFAX_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_orgfax_type");
                    break;
                case NUM_HOMEFAX_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_homefax_type");
                    break;
                case NUM_PAGER_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_pager_type");
                    break;
                case NUM_OTHER_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_other_type");
                    break;
                case NUM_TMO_TYPE:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_tmo_type");
                    break;
                // Type 0 gets the same label as NUM_TMO_TYPE.
                case 0:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_tmo_type");
                    break;
                default:
                    userDnPrefix = ResourceUtil.getString(mContext, "num_other_type");
                    break;
                }
                // The label is joined directly to the number, e.g. label L and number 123 give
                // L123; the same prefix is passed on so highlighting matches the labelled text.
                String userDnText = userDnPrefix + userDnStr;
                holder.tv_number.setText(userDnText);
                holder.tv_number.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mQueryString)) {
                    if (mSelectedPos != position) {
                        setHighLighterText(holder.tv, holder.tv_number, userDnPrefix, userDnStr,
                                userIdStr);
                    }
                }
            }
        } else {
            // With an empty query, the touch-screen row keeps the plain texts set above.
            if (!TextUtils.isEmpty(mQueryString)) {
                if (userDnStr.equals(userIdStr)) {
                    ECLog.i(TAG, "search result is in Name for touch screen");
                    if (null != userIdStr  && !userIdStr.toUpperCase().contains(mQueryString.toUpperCase())
                            && null != matchIndex && null != matchFrom) {
                        mContactsSearchHighlighter.setText(holder.tv, userIdStr,
                                mQueryString.toCharArray(), matchIndex, matchFrom);
                    } else {
                        mPrefixHighlighter.setText(holder.tv, userIdStr,
                                mQueryString.toCharArray());
                    }
                    holder.tv_number.setVisibility(View.GONE);
                } else {
                    holder.tv_number.setVisibility(View.VISIBLE);
                    // No prefix is passed because touch-screen rows show the bare number set
                    // earlier.
                    setHighLighterText(holder.tv, holder.tv_number, null, userDnStr, userIdStr);
                }
            }

        }

        return convertView;
    }

    /**
     * Highlights either the number or the name, never both. The number line, with its prefix when
     * one is given, is highlighted if the query matches the number; otherwise the name line is.
     */
    private void setHighLighterText(TextView tv_name, TextView tv_number, String userDnPrefix,
            String userDnStr, String userIdStr) {
        if (!TextUtils.isEmpty(mQueryString)) {
            boolean isInNumber;
            String queryString = mQueryString;
            // 号码校验
            if (!TextUtils.isEmpty(countryCode)) {
                String queryResult = CountryCodeUtils.getQueryResult(
                        userDnStr, mQueryString, countryCode);
                if (TextUtils.isEmpty(queryResult) || !userDnStr.contains(queryResult)) {
                    isInNumber = false;
                } else {
                    // 判断是否含有该国家码前缀
                    isInNumber = true;
                    queryString = queryResult; // 包含国家号码前缀需要显示高亮
                }
            } else {
                // Without a country code, a plain substring test decides whether the number
                // matched.
                isInNumber = userDnStr.contains(queryString);
            }
            // The query passes through IoUtils.getConfusedText before logging instead of being
            // written out as typed.
            ECLog.i(TAG, "isInNumber = " + isInNumber + ",queryString = "
                    + IoUtils.getConfusedText(queryString));
            if (!isInNumber) {
                mPrefixHighlighter.setText(tv_name, userIdStr, queryString.toCharArray());
            } else {
                String userDnText = userDnStr;
                // The highlighted text must equal the displayed text, so the prefix is prepended
                // exactly as getView did.
                if (!TextUtils.isEmpty(userDnPrefix)) {
                    userDnText = userDnPrefix + userDnStr;
                }
                mPrefixHighlighter.setText(tv_number, userDnText, queryString.toCharArray());
            }

        }
    }

    public void setQueryString(String queryString) {
        // Takes effect when rows are next bound.
        mQueryString = queryString;
    }

    public void setSelected(int pos) {
        // Pass -1 to clear; only non-touch builds read it.
        mSelectedPos = pos;
    }

    /**
     * 取得某个位置的联系人姓名
     */
    public String getContactName(int pos) {
        if (mSearchContactsBean == null) {
            return null;
        }

        String userIdStr = mSearchContactsBean.get(pos).getName();
        String userDnStr = mSearchContactsBean.get(pos).getNumber();
        // Falls back to the number when the name is empty, matching what getView shows on the name
        // line.
        if (TextUtils.isEmpty(userIdStr)) {
            return userDnStr;
        } else {
            return userIdStr;
        }

    }

    public void setSearchContactBean(ArrayList<SearchContactBean> searchContactsBean) {
        // Replaces the result list by reference; getCount and getView read it from then on.
        mSearchContactsBean = searchContactsBean;
    }

    /** ViewHolder */
    private class ViewHolder {

        /**
         * Name line; it shows the number when the contact has no name.
         */
        public TextView tv = null;

        public TextView tv_number = null;
    }

}
