/*
 * Maps global list positions in the contact adapter onto partitions kept in a list sorted by
 * ascending partition id. Each partition reports its row count, and every position lookup walks
 * that list and adds up the counts to find which partition owns a row and the offset inside it.
 * For ContactPartition entries with a header, the header takes the first row, so cursor positions
 * are the offset minus one. One partition id is held as the primary contact partition and is the
 * default target for converting a cursor position into a global position.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 分割管理类<br>
 */

public class PartitionManager {

    /**
     * 分割的list
     */
    private List<Partition> list = new ArrayList<Partition>();
    
    /**
     * Id of the primary contact partition, or -1 when none is set. It is filled by the first
     * ContactPartition passed to add or by setPrimaryContactPartition.
     */
    private int mPrimaryContactPartitionId = -1;
    /**
     * 添加分割
     */
    
    public void add(Partition partition) {
    	// Only the first ContactPartition added becomes primary; later ones never replace it here.
    	if(!existPrimaryContactPartition() && isContactPartition(partition)) {
    		mPrimaryContactPartitionId = partition.getPartitionId();
    	}
    	
    	addBasedOnIdOrder(partition);
    }
    
    /**
     * Inserts before the first entry with a larger id, so the list stays ascending and an equal id
     * goes after the existing ones. Example: ids 1,3 plus 2 gives 1,2,3; ids 1,3 plus 5 appends.
     */
    private void addBasedOnIdOrder(Partition partition) {
    	/** 按id从小到大的顺序添加分区 */
		int id = partition.getPartitionId();
    	for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPartitionId() > id) {
				list.add(i, partition);
				return;
			}
		}
    	
    	list.add(partition);
    	
    }

    private boolean isContactPartition(Partition partition) {
		return (partition instanceof ContactPartition);
	}

	private boolean existPrimaryContactPartition() {
		return (mPrimaryContactPartitionId != -1);
	}
	
	/**
     * 删除分割
     */
    public void remove(int id) {
        // Removes the entries whose id matches; an unknown id changes nothing.
        for (int i = 0; i < list.size(); i++) {
            if (id == list.get(i).getPartitionId()) {
                list.remove(i);
            }
        }
    }

    /**
     * Total number of adapter rows, headers included, as the sum of all partition counts.
     */
    public int getCount() {
        int count = 0;
        for (Partition partition : list) {
            count += partition.getPartitionCount();
        }
        return count;
    }

    /**
     * 找到对应Id的分割
     */
    public Partition getPartition(int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPartitionId() == id) {
                return list.get(i);
            }
        }
        return null;
    }
    /**
     * 获取指定Partition的count
     * 
     * 统计去除Header的情况
     */
    public int getPartitionCount(int id, boolean isHeaderCount) {
    	Partition p = getPartition(id);
    	if (p != null)
    	{
    		// Excluding the header needs a ContactPartition, because the partition is cast without
    		// a check.
    		if (!isHeaderCount) {
				ContactPartition cp  =  (ContactPartition) p;
				if (cp.hasHeader()) {
					return p.getPartitionCount() - 1;
				}
			}
    		return p.getPartitionCount();
		} else {
			return 0;
		}
    }
    /**
     * 获取指定Partition的count,包括Header
     */
    public int getPartitionCount(int id) {
    	return getPartitionCount(id, true);
    }
    
    public boolean isPartitionExist(int id) {
    	return (getPartition(id) != null);
    }
    /**
     * 获取全局的postion，返回Partition
     */
    public Partition getPartitionByPosition(int position) {
        // Each partition covers the range [start, start + count). Example: counts 3 and 5;
        // position 4 fails 0..2, start becomes 3, and 3..7 holds it, so the second partition is
        // returned. Positions past the total give null.
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (position >= start && position < (start + list.get(i).getPartitionCount())) {
                return list.get(i);
            }
            start += list.get(i).getPartitionCount();
        }
        return null;
    }
    
    /**
     * Same walk as getPartitionByPosition but returns the offset: with counts 3 and 5, position 4
     * gives 4 - 3 = 1; out of range gives -1.
     */
    private int getIndexInPartition(int position) {
    	int start = 0;
        for (int i = 0; i < list.size(); i++) {
            if (position >= start && position < (start + list.get(i).getPartitionCount())) {
            	return position - start;
            }
            start += list.get(i).getPartitionCount();
        }
        return -1;
    }

    /**
     * 转换全局的postion，返回Partition中的position
     * 实际返回的是cursor的position,所以要去掉header的计数占用
     */
    public int getPositionInPartition(int position) {
    	// The position must fall in a ContactPartition, otherwise the cast fails or the null
    	// result throws. With a header at offset 0, offset 1 maps to cursor row 0.
    	ContactPartition contactPartition = (ContactPartition) getPartitionByPosition(position);
        int index = getIndexInPartition(position);
        if (contactPartition.hasHeader())
        {
            return index - 1;
        }
        else
        {
            return index;
        }
    }

    /**
     * True only for offset 0 of a ContactPartition that has a header.
     */
    public boolean isHeader(int position) {
        Partition pt = getPartitionByPosition(position);
        if (pt instanceof ContactPartition)
        {
            ContactPartition cpt = (ContactPartition) pt;
            return (cpt.hasHeader() && (0 == getIndexInPartition(position)));
        }
        else
        {
            return false;
        }
    }
    /**
     * 清空Partition
     */
    public void clearPartition() {
		list.clear();
	}
    
    /**
     * 获取指定contact Partition中指定位置，在整个adapter中的位置
     */
    public int getGlobalPositionForContactPartitionItem(int partitionid, int cursorPos) {
    	
		ContactPartition partition = (ContactPartition) getPartition(partitionid);
    	// Example: header count 1, cursor row 2, and earlier partitions holding 3 rows gives 3 + 1
    	// + 2 = 6. The id must name a ContactPartition.
    	int itemPos = partition.getHeaderCount() + cursorPos;
    	
    	for (int i=0; i<list.size(); i++) {
			if (list.get(i).getPartitionId() == partitionid) {
				return getBasePositionForParition(i) + itemPos;
			}
		}
		
		return -1;
    }
    
    /**
     * 获取Primary contact的指定位置
     */
    public int getGlobalPositionForContactPartitionItem(int cursorPos) {
    
    	// Uses the primary partition id; while none is set this looks up -1.
    	return getGlobalPositionForContactPartitionItem(mPrimaryContactPartitionId, cursorPos);
	
    }

	public void setPrimaryContactPartition(int partitionid) {
		mPrimaryContactPartitionId = partitionid;
	}
	
	public ContactPartition getPrimaryPartition() {
		return (ContactPartition)getPartition(mPrimaryContactPartitionId);
	}

	/**
	 * 获取指定Index的Partition的起始位置
	 */
	public int getBasePositionForParition(int partitionindex) {
		// Sums the counts of the partitions before the given list index; an index past the end
		// gives the total.
		int basePos = 0;
		
		for (int i=0; i< partitionindex && i < list.size(); i++) {
			basePos += list.get(i).getPartitionCount();
		}
		
		return basePos;
	}

	public void setCursor(int partitionId, Cursor cursor) {
		Partition p =  getPartition(partitionId);
		
		// Ids that are missing or not ContactPartition are ignored.
		if (!(p instanceof ContactPartition))
		{
			return;
		}
		ContactPartition cp = (ContactPartition) p;
		
		
		
		cp.setCursor(cursor);
		
	}

	/**
	 * Index in the sorted list, as used by getBasePositionForParition, or -1 when absent.
	 */
	public int getPartitionPosition(int partitionId) {
		for (int i = 0 ; i < list.size(); i++) {
			if (partitionId == list.get(i).getPartitionId()) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Debug text: partition count, total rows, then one line per partition.
	 */
	public String toString() {
		String string = "";
    	
    	string += "List<Partition> has " + list.size() + " partitions" + ", " + getCount() + " items\n"; 
    	for (Partition p : list) {
    		string += " Partition id = " + p.getPartitionId() + ", count = " + p.getPartitionCount() + "\n";
    	}
    	
    	return string;
    }
}
