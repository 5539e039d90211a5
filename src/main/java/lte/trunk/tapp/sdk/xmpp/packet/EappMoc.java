package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The moc query/reply IQ: a list of named mocs, each with items of attributes.
 */
public class EappMoc extends XmppIQ
{
    /**
     * One moc: its name and its items, one Bundle of attributes each.
     */
    public static class Moc
    {
        private String name;

        private List<Bundle> items = new ArrayList<Bundle>();

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void addItem(Bundle item)
        {
            items.add(item);
        }

        public List<Bundle> getItems()
        {
            return items;
        }
    }

    private List<Moc> mocs = new ArrayList<Moc>();

    public EappMoc()
    {
    }

    /**
     * A new packet holding the mocs of other (none when other is null).
     */
    public EappMoc(EappMoc other)
    {
        copyFrom(other);
    }

    /**
     * Replaces the mocs by those of other; a null other leaves them.
     */
    public void copyFrom(EappMoc other)
    {
        if (other != null)
        {
            mocs = new ArrayList<Moc>(other.mocs);
        }
    }

    public void addMoc(Moc moc)
    {
        mocs.add(moc);
    }

    public List<Moc> getMocs()
    {
        return mocs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(mocs.size());
        for (Moc moc : mocs)
        {
            dest.writeString(moc.name);
            dest.writeTypedList(moc.items);
        }
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        mocs = new ArrayList<Moc>();
        int count = source.readInt();
        for (int i = 0; i < count; i++)
        {
            Moc moc = new Moc();
            moc.name = source.readString();
            moc.items = source.createTypedArrayList(Bundle.CREATOR);
            mocs.add(moc);
        }
    }
}
