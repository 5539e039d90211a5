/*
 * A section that always takes exactly one list row, whatever its context or id.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;

public class EntryPartition extends Partition {
    public EntryPartition(Context context, int id) {
        super(context, id);
    }

    @Override
    public int getPartitionCount() {
        return 1;
    }
}
