/*
 * Feeds a contact list whose rows come from partitions kept by the inherited partition manager: a
 * phone-contacts partition, which may start with a header row, and a favourites partition.
 * setCursor and setFavouriteCursor create or refresh those partitions and register each cursor for
 * change notification. setSimCursor fills a set of raw contact ids stored on SIM. Each per-row
 * call maps the list position to a partition and a row inside it, then moves that partition's
 * cursor there before reading. getView uses the view type to choose a header or contact layout,
 * and uses the presenter to fill names and organisations.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.loader.PhoneContactLoader;
import lte.trunk.terminal.contacts.contactlist.partition.ContactPartition;
import lte.trunk.terminal.contacts.contactlist.partition.Partition;
import lte.trunk.terminal.contacts.contactlist.partition.PhoneContactsPresenter;
import lte.trunk.terminal.contacts.contactlist.publicinterface.ContactsAndroidInterface;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class PhoneContactListAdapter extends ContactListAdapter {
    /**
     * View type codes. Favourites and phone contacts share their numbers with the partition ids
     * used when partitions are added, so getItemViewType can return a partition id directly.
     */
    public static final int TYPE_PHONE_CONTACT_HEADER = 0;

    public static final int TYPE_PHONE_FAVOURITE = 1;

    public static final int TYPE_PHONE_CONTACT = 2;

    public static final int TYPE_NUMBER = 3;

    /**
     * Raw contact ids of SIM contacts, rebuilt by setSimCursor and used to show the SIM icon.
     */
    private SimContactList mSimContactList = new SimContactList();

    /**
     * Whether the phone-contacts partition is created with a header row; it is read only when that
     * partition is first added.
     */
    private boolean mHasPhoneContactSectionHeader = false;

    /**
     * Selects the search-screen item layout for contact rows.
     */
    private boolean mIsUseForSearchActivity = false;

    public PhoneContactListAdapter(Context context) {
        super(context);
    }

    public PhoneContactListAdapter(Context context, boolean hasSectionHeader) {
        super(context);
        mHasPhoneContactSectionHeader = hasSectionHeader;
    }

    @Override
    public int getCount() {
        // The row count is the partition manager's total, which includes any header rows.
        return getPartitionManager().getCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read through their partition cursors, not as objects, so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Headers and unknown types keep -1; contact and favourite rows return the _ID read from
        // their cursor.
        long id = -1;
        switch (getItemViewType(position)) {
        case TYPE_PHONE_FAVOURITE:
        case TYPE_PHONE_CONTACT:
            id = getRawContactId(position);
            break;
        case TYPE_PHONE_CONTACT_HEADER:
        default:
            break;
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        // A position outside every partition yields -1, which getView neither inflates nor binds.
        Partition partition = getPartitionManager().getPartitionByPosition(position);
        if (partition == null) {
            return type;
        }

        // Only the phone-contacts partition has a header. Its header position gives
        // TYPE_PHONE_CONTACT_HEADER (0) and its other rows TYPE_PHONE_CONTACT (2); a favourites
        // row gets its partition id, 1.
        if (partition.getPartitionId() == TYPE_PHONE_CONTACT) {
            type =
                    getPartitionManager().isHeader(position) ? TYPE_PHONE_CONTACT_HEADER
                            : TYPE_PHONE_CONTACT;
        } else {
            type = partition.getPartitionId();
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, header, favourite and contact, numbered 0 to 2.
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View convertView = view;
        int tyoe = getItemViewType(position);

        // A new view is inflated for its type and tagged with its holder. A recycled view reuses
        // the holder in its tag, which works because the list recycles views only within the same
        // view type.
        if (convertView == null) {
            switch (tyoe) {
            case TYPE_PHONE_CONTACT_HEADER:
                convertView =
                        LayoutInflater.from(getContext()).inflate(
                                ResourceUtil.getLayoutId(getContext(), "contactlist_item_header"),
                                null);
                viewHolder = createContactsHeaderView(convertView);
                break;
            case TYPE_PHONE_FAVOURITE:
            case TYPE_PHONE_CONTACT:
                // Favourites and contacts share one layout, chosen by setAdapterForSearchActivity.
                if (mIsUseForSearchActivity) {
                    convertView =
                            LayoutInflater.from(getContext()).inflate(
                                    ResourceUtil.getLayoutId(getContext(),
                                            "contactlist_item_forsearch"), null);
                } else {
                    convertView =
                            LayoutInflater.from(getContext()).inflate(
                                    ResourceUtil.getLayoutId(getContext(), "contactlist_item"),
                                    null);
                }
                viewHolder = createContactItemView(convertView);
                break;
            default:
                break;
            }

            if (viewHolder != null && convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            if (convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }

        if (viewHolder != null) {
            switch (tyoe) {
            case TYPE_PHONE_CONTACT_HEADER:
                bindPhoneContactsHeaderView(viewHolder);
                break;
            case TYPE_PHONE_FAVOURITE:
            case TYPE_PHONE_CONTACT:
                bindContactItemView(viewHolder, position);
                // The listener gets the row's indexer view and whether the row is a favourite.
                if (mOnGetViewListener != null) {
                    boolean isFavouriteContact = false;
                    if (TYPE_PHONE_FAVOURITE == tyoe) {
                        isFavouriteContact = true;
                    }

                    mOnGetViewListener.onGetView(position, viewHolder.indexer, isFavouriteContact);
                }

                break;
            default:
                break;
            }
        }
        return convertView;

    }

    @Override
    public void setCursor(Cursor cursor) {
        // The base cursor is set first, then the notification URI, then the partition that rows
        // are read from.
        super.setCursor(cursor);
        setNotificationUri(cursor);
        addPhoneContactsPartition(cursor);
    }

    public void setFavouriteCursor(Cursor cursor) {
        // Unlike setCursor, this leaves the base class cursor unchanged and feeds only the
        // favourites partition.
        setNotificationUri(cursor);
        addFavouriteContactsPartition(cursor);
    }

    public void setSimCursor(Cursor simcursor) {
        // Only the SIM id set changes; rows already drawn update when they are next bound.
        mSimContactList.setCursor(simcursor);
    }

    public void viewContact(int position) {
        ContactsAndroidInterface.viewContact(getContext(), getContactUri(position));
    }

    public Uri getContactUri(int position) {
        // The list position is converted to the row index within its partition, because each
        // partition's cursor counts from its own first row.
        int posOfPartition = getPartitionManager().getPositionInPartition(position);
        Cursor cursor =
                ((ContactPartition) getPartitionManager().getPartitionByPosition(position))
                        .getCursor();
        Uri uri =
                ContactsAndroidInterface.getContactLookupUri(getContext(), cursor, posOfPartition);
        return uri;
    }

    public Uri getContactLookupDataUri(int position) {
        // Same position-to-row conversion as getContactUri, but the URI is built for the data
        // lookup.
        int posOfPartition = getPartitionManager().getPositionInPartition(position);
        Cursor cursor =
                ((ContactPartition) getPartitionManager().getPartitionByPosition(position))
                        .getCursor();
        Uri uri =
                ContactsAndroidInterface.getContactDataLookupUri(getContext(), cursor,
                        posOfPartition);
        return uri;
    }

    private ViewHolder createContactItemView(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contactName =
                (TextView) view.findViewById(ResourceUtil.getId(getContext(), "contact_name"));
        viewHolder.contactOrgnization =
                (TextView) view.findViewById(ResourceUtil.getId(getContext(), "secondary"));
        viewHolder.simIcon =
                (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "sim_icon"));
        viewHolder.indexer =
                (TextView) view.findViewById(ResourceUtil.getId(getContext(), "indexer"));
        viewHolder.star =
                (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "star_icon"));
        return viewHolder;
    }

    private ViewHolder createContactsHeaderView(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.header =
                (TextView) view.findViewById(ResourceUtil.getId(getContext(), "header_label"));
        return viewHolder;
    }

    private void bindContactItemView(ViewHolder viewHolder, int position) {
        // The type is read before binding to decide whether the star shows.
        final int type = getItemViewType(position);
        Cursor cursor =
                ((ContactPartition) getPartitionManager().getPartitionByPosition(position))
                        .getCursor();
        if ((cursor == null)) {
            return;
        }

        int posOfPartition = getPartitionManager().getPositionInPartition(position);
        // The presenter calls below read the current cursor row, so the move must come first.
        cursor.moveToPosition(posOfPartition);

        getPrimaryPresenter().bindContactName(viewHolder.contactName, cursor, getContext(),
                getPhoneContactsSearchList());
        getPrimaryPresenter().bindOrganization(viewHolder.contactOrgnization, cursor);
        boolean isSimIconVisible = false;
        // The raw contact id from the presenter is checked against the SIM id set to toggle the
        // SIM icon.
        int rawContactId = ((PhoneContactsPresenter) getPrimaryPresenter()).getRawContactId(cursor);
        isSimIconVisible = mSimContactList.contains(rawContactId);
        viewHolder.simIcon.setVisibility(isSimIconVisible ? View.VISIBLE : View.GONE);
        // The star is changed only on touch-screen builds: shown for favourite rows, hidden
        // otherwise.
        if(BuildUtil.isTouchScreen()) {
            boolean isFavouriteContact = false;
            if (TYPE_PHONE_FAVOURITE == type) {
                isFavouriteContact = true;
            }
            viewHolder.star.setVisibility(isFavouriteContact ? View.VISIBLE : View.GONE);
        }

    }

    private void bindPhoneContactsHeaderView(ViewHolder viewHolder) {
        viewHolder.header.setText(buildHeaderString());
    }

    /**
     * Header text comes from the presenter, given the phone-contact count; with no presenter it
     * stays empty.
     */
    private String buildHeaderString() {
        String headerString = "";
        if (getPrimaryPresenter() != null) {
            headerString =
                    getPrimaryPresenter().getListHeader(getContactsCount(TYPE_PHONE_CONTACT));
        }
        return headerString;
    }

    private void addPhoneContactsPartition(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // A refresh reuses the existing partition by swapping the cursor on the primary partition,
        // which the else branch made the phone-contacts one. The first call adds the partition
        // with the header flag and makes it primary.
        if (getPartitionManager().isPartitionExist(TYPE_PHONE_CONTACT)) {
            getPartitionManager().getPrimaryPartition().setCursor(cursor);
            return;
        } else {
            getPartitionManager().add(
                    new ContactPartition(getContext(), TYPE_PHONE_CONTACT,
                            mHasPhoneContactSectionHeader, cursor, 2));
            getPartitionManager().setPrimaryContactPartition(TYPE_PHONE_CONTACT);
        }
    }

    private void setNotificationUri(Cursor cursor) {
        // Registers the cursor to watch PhoneContactLoader.CONTENT_URI, so a change notified on
        // that URI reaches the cursor's observers; a null cursor is skipped.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(),
                    PhoneContactLoader.CONTENT_URI);
        }
    }

    private void addFavouriteContactsPartition(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Favourites get no header row; an existing favourites partition only swaps its cursor.
        if (getPartitionManager().isPartitionExist(TYPE_PHONE_FAVOURITE)) {
            ((ContactPartition) getPartitionManager().getPartition(TYPE_PHONE_FAVOURITE))
                    .setCursor(cursor);
        } else {
            getPartitionManager().add(
                    new ContactPartition(getContext(), TYPE_PHONE_FAVOURITE, false, cursor, 2));
        }
    }

    private int getRawContactId(int position) {
        int posOfPartition = getPartitionManager().getPositionInPartition(position);
        Partition partition = getPartitionManager().getPartitionByPosition(position);
        // Cursors are per partition, so the list position was first converted to a row index
        // inside the partition.
        Cursor cursor = ((ContactPartition) partition).getCursor();
        if (cursor != null) {
            cursor.moveToPosition(posOfPartition);
            // The long _ID is narrowed to int.
            return (int) cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        return -1;
    }

    /**
     * Holds the views of either layout: header rows fill only header, contact rows fill the other
     * fields.
     */
    private class ViewHolder {
        TextView contactName;

        TextView contactOrgnization;

        ImageView simIcon;

        ImageView star;

        TextView indexer;
        
        TextView header;
    }

    public void setAdapterForSearchActivity(boolean isForSearchActivity) {
        // Must be set before rows are first inflated, since recycled views keep the layout they
        // were made with.
        mIsUseForSearchActivity = isForSearchActivity;
    }

    public boolean isSimContact(int position) {
        // Same SIM test as bindContactItemView, done for one position without binding views.
        boolean isSimcontact = false;
        Cursor cursor =
                ((ContactPartition) getPartitionManager().getPartitionByPosition(position))
                        .getCursor();
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        int posOfPartition = getPartitionManager().getPositionInPartition(position);
        cursor.moveToPosition(posOfPartition);
        int rawContactId = ((PhoneContactsPresenter) getPrimaryPresenter()).getRawContactId(cursor);
        isSimcontact = mSimContactList.contains(rawContactId);
        return isSimcontact;
    }
}
