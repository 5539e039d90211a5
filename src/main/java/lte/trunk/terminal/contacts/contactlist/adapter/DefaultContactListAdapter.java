/*
 * Adapts a partition-managed contact list to an Android list view, where every row position
 * resolves to a partition whose id also serves as the row's view type. setCursor installs the
 * optional entry rows (enterprise entry, phone entry, local contacts header) and then adds or
 * refreshes the local contacts partition, while setFavouriteCursor does the same for the
 * favourites partition. getView inflates a layout per view type, caches looked-up child views in a
 * ViewHolder stored as the view's tag, and binds contact rows by moving the owning partition's
 * cursor to the row. The constructor flags and setAdapterForSearchActivity decide which entry rows
 * setCursor adds, so they must be set before setCursor runs.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.loader.LocalContactLoader;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.EntryPartition;
import lte.trunk.terminal.contacts.contactlist.partition.LocalContactsPresenter;
import lte.trunk.terminal.contacts.contactlist.partition.Partition;
import lte.trunk.terminal.contacts.contactlist.publicinterface.ContactsAndroidInterface;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class DefaultContactListAdapter extends ContactListAdapter
{
    private static final String TAG = "DefaultContactListAdapterController";

    /**
     * The type constants double as partition ids: getItemViewType returns the partition's id, so
     * each value must equal the id its partition is created with and stay below TYPE_NUMBER.
     */
    public static final int TYPE_ENTERPRISE_ENTRY = 0;

    public static final int TYPE_PHONE_ENTRY = 1;

    public static final int TYPE_LOCAL_CONTACT_HEADER = 2;

    public static final int TYPE_LOCAL_FAVOURITE = 3;

    public static final int TYPE_LOCAL_CONTACT = 4;

    /**
     * Count of the row types above, returned by getViewTypeCount; it is not a row type itself.
     */
    public static final int TYPE_NUMBER = 5;

    /**
     * Shown as text in the phone entry row; a negative value keeps addPhoneContactsEntryItem from
     * adding that row.
     */
    private int mPhoneContactsCount = 0;

    /**
     * When true, setCursor adds neither the enterprise nor the phone entry row, and contact rows
     * inflate the search layout; views inflated earlier keep their old layout.
     */
    private boolean mIsUseForSearchActivity = false;
    private boolean mAddOnlineEnterpriseContactEntry = true;
    private boolean mAddLocalContactHeader = true;
    private boolean mAddPhoneContactEntry = true;

    private static final String NEW_EDIE_FLAG = "new";

    /**
     * Holds the looked-up child views of one row; each create method fills only the fields its
     * layout has, so a bind method may touch only the fields set for its type.
     */
    private class ViewHolder
    {
        TextView contactName;

        TextView indexer;

        ImageView edit;

        ImageView star;

        TextView header;

        TextView phoneEntryLabel;
    }

    public DefaultContactListAdapter(Context context)
    {
        super(context);
    }

    /**
     * Leaves mAddPhoneContactsEntry at its default of true.
     */
    public DefaultContactListAdapter(Context context, boolean bAddOnlineEnterpriseContactEntry, boolean bAddLocalContactHeader)
    {
        super(context);

        mAddOnlineEnterpriseContactEntry = bAddOnlineEnterpriseContactEntry;
        mAddLocalContactHeader = bAddLocalContactHeader;
    }

    public DefaultContactListAdapter(Context context, boolean bAddOnlineEnterpriseContactEntry, boolean bAddLocalContactHeader, boolean bAddPhoneContactEntry)
    {
        super(context);

        mAddOnlineEnterpriseContactEntry = bAddOnlineEnterpriseContactEntry;
        mAddLocalContactHeader = bAddLocalContactHeader;
        mAddPhoneContactEntry = bAddPhoneContactEntry;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Reporting false makes the list ask isEnabled per position, which is how vehicle
        // terminals disable the header row.
        if (BuildUtil.isVehicleTerminal())
        {
            return false;
        }
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position)
    {
        if (BuildUtil.isVehicleTerminal() && getItemViewType(position) == TYPE_LOCAL_CONTACT_HEADER)
        {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public int getCount()
    {

        return getPartitionManager().getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; callers identify rows through getItemId or
        // getEContactUri instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {

        // Only contact and favourite rows are backed by a cursor with an "_id"; entry and header
        // rows report -1.
        switch (getItemViewType(position))
        {
            case TYPE_LOCAL_FAVOURITE:
            case TYPE_LOCAL_CONTACT:
            	return getEContactId(position);
            default:
                return -1;
        }

    }

    @Override
    public int getItemViewType(int position)
    {
    	// A position outside every partition yields -1, which getView treats as no known type and
    	// so builds no holder.
    	Partition partition = getPartitionManager().getPartitionByPosition(position);
        if (partition != null)
        {
            return partition.getPartitionId();
        }

        return -1;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_NUMBER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        ViewHolder holder = null;

        // A recycled view keeps the holder from its tag; the list recycles views only within the
        // same view type, so the holder's fields fit the type being bound.
        if (convertView != null)
        {
            if (convertView.getTag() != null)
            {
                holder = (ViewHolder) convertView.getTag();
            }
        }
        else
        {
            switch (type)
            {
                case TYPE_ENTERPRISE_ENTRY:

                    // Inflated with a null parent, so the layout's root params are not resolved
                    // against the list.
                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_enterprise_entry"), null);
                    // The enterprise entry holder has no fields and no bind step below, so that
                    // row shows only its static layout.
                    holder = createOnlineEnterpriseEntryView(convertView);
                    break;
                case TYPE_PHONE_ENTRY:

                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_phone_entry"), null);
                    holder = createPhoneContactsEntryView(convertView);
                    break;
                case TYPE_LOCAL_CONTACT_HEADER:

                    convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_header"), null);
                    holder = createLocalContactsHeaderView(convertView);
                    break;
                case TYPE_LOCAL_FAVOURITE:
                case TYPE_LOCAL_CONTACT:
                	if(mIsUseForSearchActivity)
                	{
                		convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item_forsearch"), null);
                	}else
                	{
                		convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "contactlist_item"), null);
                	}
                    

                    holder = createLocalContactsItemView(convertView);
                    break;
                default:
                    // Unknown type: no holder, so convertView stays null here and is returned as
                    // is.
                    holder = null;
            }

            // Tagging lets a later getView call reuse the holder instead of repeating
            // findViewById.
            if (holder != null && convertView != null)
            {
                convertView.setTag(holder);
            }
        }

        // bind data
        if (holder != null)
        {
            switch (type)
            {
                case TYPE_PHONE_ENTRY:
                    bindPhoneContactsEntryView(holder);
                    break;
                case TYPE_LOCAL_CONTACT_HEADER:
                    bindLocalContactsHeaderView(holder);
                    break;
                case TYPE_LOCAL_FAVOURITE:
                case TYPE_LOCAL_CONTACT:
                    bindLocalContactsItemView(holder, position);
                    // mOnGetViewListener comes from the superclass; it receives each contact row's
                    // indexer view and whether the row is a favourite.
                    if(mOnGetViewListener != null)
                    {
                        mOnGetViewListener.onGetView(position, holder.indexer, (TYPE_LOCAL_FAVOURITE == type));
                    }
                    break;
                default:
            }
        }
        return convertView;
    }

    @Override
    public void setCursor(Cursor cursor)
    {
        // Steps run in order: the superclass stores the cursor, the notification URI is set,
        // missing entry rows are added, the list is notified, and only then does the local
        // contacts partition get the cursor. Every add checks for an existing partition first, so
        // repeated calls do not duplicate rows.
        super.setCursor(cursor);
        setNotificationUri(cursor);

        if (mAddOnlineEnterpriseContactEntry && !mIsUseForSearchActivity)
        {
            addOnlineEnterpriseEntryItem();
        }

        if(!mIsUseForSearchActivity && BuildUtil.isTouchScreen() && mAddPhoneContactEntry )
        {
            addPhoneContactsEntryItem();
        }

        if (mAddLocalContactHeader)
        {
            // Touch screens always show the header; other devices never add it here and only drop
            // an existing one when the cursor has no rows.
            if (BuildUtil.isTouchScreen())
            {
                addLocalContactsHeader();
            }
            else
            {
                if (!haveContacts(cursor))
                {
                    removeLocalContactsHeader();
                }
            }
        }

        invokeNotifyDataSetChangedForSmallerSegmentOfInsertion();

        addLocalContactsPartition(cursor);
    }

    private void invokeNotifyDataSetChangedForSmallerSegmentOfInsertion()
    {
        // Only delegates to notifyDataSetChanged.
        notifyDataSetChanged();
    }

	public void setFavouriteCursor(Cursor cursor)
	{
		// Registers the cursor for change notifications and adds or refreshes the favourites
		// partition; it does not notify the list itself.
		setNotificationUri(cursor);
		addFavouriteLocalContactsPartition(cursor);
	}

    public void viewEnterpriseContact(int position)
    {
        // The position must be a contact or favourite row, since getEContactId casts its partition
        // to ContactPartition.
        Uri uri = getEContactUri(position);
        ECLog.i(TAG, "viewEnterpriseContact uri = " + uri);

        ContactsAndroidInterface.viewContact(getContext(), uri);
    }

    public Uri getEContactUri(int position)
    {
        long econtactId = getEContactId(position);

        // Appends "econtacts" and the id to the authority; id 42 gives ".../econtacts/42", and a
        // row without a cursor gives ".../econtacts/-1".
        return Uri.withAppendedPath(Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI, "econtacts"), Long.toString(econtactId));
    }

    public void setPhoneContactsCount(int count)
    {
        // The count is stored even on compact builds, which stop before touching partitions.
        mPhoneContactsCount = count;

        if (BuildUtil.isCompact())
        {
            return;
        }

        // Zero still counts: a count of 0 or 3 adds the phone entry row once if absent, while -1
        // adds nothing.
        if (count >= 0 && !getPartitionManager().isPartitionExist(TYPE_PHONE_ENTRY))
        {
            getPartitionManager().add(new EntryPartition(getContext(), TYPE_PHONE_ENTRY));
        }
        else if (count == 0)
        {
            getPartitionManager().isPartitionExist(TYPE_PHONE_ENTRY);
        }
    }

    public int getPhoneContactsCount()
    {
        return mPhoneContactsCount;
    }

    /**
     * Looks up the label that bindPhoneContactsEntryView later fills with the phone contacts
     * count.
     */
    private ViewHolder createPhoneContactsEntryView(View convertView)
    {
        ViewHolder holder = new ViewHolder();
        holder.phoneEntryLabel = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "phone_count_label"));
        return holder;
    }

    private ViewHolder createOnlineEnterpriseEntryView(View convertView)
    {
        ViewHolder holder = new ViewHolder();

        return holder;
    }

    private ViewHolder createLocalContactsHeaderView(View convertView)
    {
        ViewHolder holder = new ViewHolder();
        holder.header = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "header_label"));
        return holder;
    }

    /**
     * Finds the name, indexer, edit and star views; the layout for both the normal and the search
     * case must provide all four ids.
     */
    private ViewHolder createLocalContactsItemView(View convertView)
    {
        ViewHolder holder = new ViewHolder();

        holder.contactName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "contact_name"));
        holder.indexer = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "indexer"));
        holder.edit = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "edit"));
        holder.star = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "star_icon"));

        return holder;
    }

    private void bindPhoneContactsEntryView(ViewHolder holder)
    {
        // Shows the plain number, e.g. "3" for a count of three.
        holder.phoneEntryLabel.setText(Integer.toString(mPhoneContactsCount));
    }

    private void bindLocalContactsHeaderView(ViewHolder holder)
    {
        holder.header.setText(buildHeaderString());
    }

    private void bindLocalContactsItemView(ViewHolder holder, int position)
    {
        int type = getItemViewType(position);
        // Only touch screens toggle the star: visible for favourites, gone for plain contacts.
        if (BuildUtil.isTouchScreen())
        {
            holder.star.setVisibility((TYPE_LOCAL_FAVOURITE == type) ? View.VISIBLE : View.GONE);
        }

        Cursor cursor = ((ContactPartition) getPartitionManager().getPartitionByPosition(position)).getCursor();
        if (cursor != null)
        {
            // Maps the list position to a row inside this partition before reading columns.
            cursor.moveToPosition(getPartitionManager().getPositionInPartition(position));
            String edit_new = cursor.getString(cursor.getColumnIndex("dataset1"));
            // The edit icon appears only when the "dataset1" column holds exactly "new"; null or
            // any other value hides it.
            if(NEW_EDIE_FLAG.equals(edit_new))
            {
            	ECLog.i(TAG, "bindLocalContactsItemView---edit_new is " +edit_new);
            	holder.edit.setVisibility(View.VISIBLE);
            }else
            {
            	ECLog.i(TAG, "bindLocalContactsItemView---edit_new is " +edit_new);
            	holder.edit.setVisibility(View.GONE);
            }	
            // The name is bound by the primary presenter, which also gets the local contacts
            // search list.
            getPrimaryPresenter().bindContactName(holder.contactName, cursor, getContext(), getLocalContactsSearchList());
        }
    }

    private String buildHeaderString()
    {
        // Without a primary presenter the header text is empty.
        if (getPrimaryPresenter() != null)
        {
            if (BuildUtil.isTouchScreen())
            {
                // Touch screens let the presenter format the header from the local contacts count.
                return getPrimaryPresenter().getListHeader(getContactsCount(TYPE_LOCAL_CONTACT));
            }
            else
            {
                String userDN = ((LocalContactsPresenter) getPresenter(TYPE_LOCAL_CONTACT)).getUserDN();
                int contactCount = getContactsCount(TYPE_LOCAL_CONTACT);
                // Other devices show the user DN followed by the count in brackets, e.g. "abc(12)"
                // for twelve contacts.
                return userDN + "(" + contactCount + ")";
            }
        }
        return "";
    }

    private void addPhoneContactsEntryItem()
    {
        if (getPartitionManager().isPartitionExist(TYPE_PHONE_ENTRY))
        {
            return;
        }

        // A negative phone count means no entry row; zero still adds it.
        if (mPhoneContactsCount >= 0)
        {
            getPartitionManager().add(new EntryPartition(getContext(), TYPE_PHONE_ENTRY));
        }
    }

    private void addOnlineEnterpriseEntryItem()
    {

        if (getPartitionManager().isPartitionExist(TYPE_ENTERPRISE_ENTRY))
        {
            return;
        }

        getPartitionManager().add(new EntryPartition(getContext(), TYPE_ENTERPRISE_ENTRY));
    }

    private void addLocalContactsHeader()
    {
        if (getPartitionManager().isPartitionExist(TYPE_LOCAL_CONTACT_HEADER))
        {
            return;
        }

        getPartitionManager().add(new EntryPartition(getContext(), TYPE_LOCAL_CONTACT_HEADER));
    }

    private void removeLocalContactsHeader()
    {
        if (getPartitionManager().isPartitionExist(TYPE_LOCAL_CONTACT_HEADER))
        {
            getPartitionManager().remove(TYPE_LOCAL_CONTACT_HEADER);
        }
    }

    /**
     * Public so callers can drop the enterprise entry row after setCursor has added it.
     */
    public void removeEnterpriseHeader()
    {
        if (getPartitionManager().isPartitionExist(TYPE_ENTERPRISE_ENTRY))
        {
            getPartitionManager().remove(TYPE_ENTERPRISE_ENTRY);
        }
    }

    private void addLocalContactsPartition(Cursor cursor)
    {
        // A null cursor leaves any existing partition and its cursor unchanged.
        if (cursor == null)
        {
            return;
        }

        if (getPartitionManager().isPartitionExist(TYPE_LOCAL_CONTACT))
        {
            // Refreshes through the primary partition, which is the local contacts partition
            // because it is marked primary when first created below.
            getPartitionManager().getPrimaryPartition().setCursor(cursor);
            return;
        }

        // First call only: creates the local contacts partition, then marks it primary so
        // getPrimaryPartition and the presenter calls find it.
        getPartitionManager().add(new ContactPartition(getContext(), TYPE_LOCAL_CONTACT, false, cursor,
                1));

        getPartitionManager().setPrimaryContactPartition(TYPE_LOCAL_CONTACT);
    }

    private boolean haveContacts(Cursor cursor)
    {
        // True only for a non-null cursor with at least one row; a null cursor counts as empty.
        boolean hasContacts = false;

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                hasContacts = true;
            }

        }

        return hasContacts;
    }

    private void setNotificationUri(Cursor cursor)
    {

        if (cursor != null)
        {

            // Ties the cursor to LocalContactLoader.CONTENT_URI so changes posted to that URI
            // reach observers of this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), LocalContactLoader.CONTENT_URI);
        }
    }

	private void addFavouriteLocalContactsPartition(Cursor cursor)
	{
		if (cursor == null)
		{
			return;
		}
		// An existing favourites partition just takes the new cursor; unlike the local contacts
		// partition it is never marked primary.
		if (getPartitionManager().isPartitionExist(TYPE_LOCAL_FAVOURITE))
		{
			((ContactPartition) getPartitionManager().getPartition(TYPE_LOCAL_FAVOURITE)).setCursor(cursor);

			return;
		}

		getPartitionManager().add(
				new ContactPartition(getContext(), TYPE_LOCAL_FAVOURITE, false, cursor, 1));

	}

    private int getEContactId(int position)
    {
    	// The row must belong to a ContactPartition; for example, if that partition begins at list
    	// position 5, position 7 reads cursor row 2.
    	Partition partition =  getPartitionManager().getPartitionByPosition(position);
    	
        Cursor cursor = ((ContactPartition)partition).getCursor();
        if (cursor != null)
        {
            int posInPartition = getPartitionManager().getPositionInPartition(position);
            cursor.moveToPosition(posInPartition);

            // The "_id" value is narrowed to int before getItemId widens it back to long.
            return (int)cursor.getLong(cursor.getColumnIndex("_id"));
        }

        return -1;
    }
    
    public void setAdapterForSearchActivity(boolean isUseForSearchActivity)
    {
    	// Takes effect on the next setCursor call and on views inflated afterwards.
    	mIsUseForSearchActivity = isUseForSearchActivity;
    }
}
