/*
 * Holds an index as parallel arrays of labels and per-label counts, and merges two such indexes
 * into one. The merge walks both label lists as already-sorted sequences, compared without regard
 * to case.
 */
package com.altania.providers.econtacts;

public class IndexInfo
{
	/**
	 * Fixed length of a merged result's arrays. The two inputs together may hold at most this many
	 * distinct labels, or the writes run past the array end.
	 */
	private final static int MAX_INDEX_SIZE = 30;
	public String[] lables;
	public int[] counts;

	public void SetProperties(String[] lables, int[] counts)
	{
		this.lables = lables;
		this.counts = counts;
		return;
	}

	/**
	 * If either input is null, the other is returned as the same object, and two nulls give null.
	 * Otherwise a new 30-slot result is built. Slots after the last merged label stay null and 0,
	 * so callers cannot rely on the array length as the label count.
	 */
	public static IndexInfo mergeIndexInfo(IndexInfo info1, IndexInfo info2)
	{
		IndexInfo indexInfo = null;

		if (info1 == null)
		{
			indexInfo = info2;
		} else if (info2 == null)
		{
			indexInfo = info1;
		} else
		{
			indexInfo = new IndexInfo();
			indexInfo.SetProperties(new String[IndexInfo.MAX_INDEX_SIZE], new int[IndexInfo.MAX_INDEX_SIZE]);

			int pos1 = 0, pos2 = 0, pos3 = 0;
			while ((pos1 < info1.lables.length) && (pos2 < info2.lables.length))
			{
				// Labels equal without regard to case are combined: info1's spelling is kept and
				// the counts are summed. For example, merging ["A","C"] (1,2) with ["B","c"] (3,4)
				// gives A=1, B=3, C=6.
				if (info1.lables[pos1].compareToIgnoreCase(info2.lables[pos2]) < 0)
				{
					indexInfo.lables[pos3] = info1.lables[pos1];
					indexInfo.counts[pos3] = info1.counts[pos1];
					pos3++;
					pos1++;
				} else if (info1.lables[pos1].compareToIgnoreCase(info2.lables[pos2]) > 0)
				{
					indexInfo.lables[pos3] = info2.lables[pos2];
					indexInfo.counts[pos3] = info2.counts[pos2];
					pos3++;
					pos2++;
				} else
				{
					indexInfo.lables[pos3] = info1.lables[pos1];
					indexInfo.counts[pos3] = info1.counts[pos1] + info2.counts[pos2];
					pos3++;
					pos1++;
					pos2++;
				}
			}
			if (pos1 < info1.lables.length)
			{
				while (pos1 < info1.lables.length)
				{
					indexInfo.lables[pos3] = info1.lables[pos1];
					indexInfo.counts[pos3] = info1.counts[pos1];
					pos3++;
					pos1++;
				}
			} else if (pos2 < info2.lables.length)
			{

				while (pos2 < info2.lables.length)
				{
					indexInfo.lables[pos3] = info2.lables[pos2];
					indexInfo.counts[pos3] = info2.counts[pos2];
					pos3++;
					pos2++;
				}
			}
		}
		return indexInfo;
	}

}
