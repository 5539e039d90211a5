/*
 * Builds a fast-scroll section index from the extras bundle of a contacts cursor, which carries
 * parallel arrays of section titles and per-section row counts under either of two key pairs.
 * setCursor turns the counts into running start offsets and a title-to-start map. The query
 * methods then map a title to its first row, or a row back to its title and its offset inside the
 * section. Until setCursor succeeds, mReady is false and the queries return -1 or null.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.database.Cursor;
import android.os.Bundle;

import java.util.HashMap;

public class AlphaScrollerMap {
    private String[] mLabels;
    private int[] mLabelCounts;
    /**
     * Entry i is the cursor row at which section i starts; counts 3, 2, 4 give starts 0, 3, 5.
     */
    private int[] mLabelAccmulatedCounts;

    private HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();
    private boolean mReady = false;

    public AlphaScrollerMap() {

    }

    /**
     * A null or closed cursor, or title and count arrays that are missing, empty or of unequal
     * length, clear mReady. A bundle with neither key pair leaves the earlier index and mReady as
     * they were.
     */
    public void setCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            mReady = false;
            return;
        }

        Bundle bundle = cursor.getExtras();
        if ((bundle != null) && bundle.containsKey("address_book_index_titles") && bundle.containsKey("address_book_index_counts")) {
            mLabels = bundle.getStringArray("address_book_index_titles");
            mLabelCounts = bundle.getIntArray("address_book_index_counts");

            if ((mLabels == null) || (mLabelCounts == null) || (mLabels.length <= 0)
                    || (mLabelCounts.length <= 0)
                    || (mLabels.length != mLabelCounts.length)) {
                mReady = false;
                return;
            }

            // Cleared before refilling so titles from an earlier cursor do not linger; a title
            // repeated in the arrays keeps the later section's start.
            mHashMap.clear();

            mLabelAccmulatedCounts = new int[mLabelCounts.length];
            int accmulatedContactsCount = 0;

            for (int i = 0; i < mLabels.length; i++) {
                mHashMap.put(mLabels[i], accmulatedContactsCount);
                mLabelAccmulatedCounts[i] = accmulatedContactsCount;
                accmulatedContactsCount += mLabelCounts[i];
            }

            mReady = true;
        }else if ((bundle != null) && bundle.containsKey("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES")
        		&& bundle.containsKey("android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS")) {
            mLabels = bundle.getStringArray("android.provider.extra.ADDRESS_BOOK_INDEX_TITLES");
            mLabelCounts = bundle.getIntArray("android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS");

            if ((mLabels == null) || (mLabelCounts == null) || (mLabels.length <= 0)
                    || (mLabelCounts.length <= 0)
                    || (mLabels.length != mLabelCounts.length)) {
                mReady = false;
                return;
            }

            mHashMap.clear();

            mLabelAccmulatedCounts = new int[mLabelCounts.length];
            int accmulatedContactsCount = 0;

            for (int i = 0; i < mLabels.length; i++) {
                mHashMap.put(mLabels[i], accmulatedContactsCount);
                mLabelAccmulatedCounts[i] = accmulatedContactsCount;
                accmulatedContactsCount += mLabelCounts[i];
            }

            mReady = true;
        }
    }

    /**
     * Returns the title's first row in the cursor, or -1 when the index is not ready or the title
     * is unknown.
     */
    public int getPartitionPositionByIndexer(String indexer) {
        if (!mReady) {
            return -1;
        }
        if (mHashMap == null || indexer == null || (mHashMap.get(indexer) == null)) {
            return -1;
        }
        return mHashMap.get(indexer);
    }

    public String getIndexerString(int position) {
        if (!mReady) {
            return null;
        }

        int i = 0;
        // Linear scan for the last section whose start is at or below position. With starts 0, 3,
        // 5, position 4 stops at i = 1 and yields the second title; positions past the end land in
        // the last section and negative ones in the first.
        while (i < mLabelCounts.length - 1) {
            if (position < mLabelAccmulatedCounts[i + 1]) {
                break;
            }
            i++;
        }

        if (i < mLabelCounts.length) {
            return mLabels[i];
        } else {
            return null;
        }
    }

    public int getPositionInIndexSection(int position) {
        if (!mReady) {
            return -1;
        }
        int sectionIndex = 0;
        while (sectionIndex < mLabelCounts.length - 1) {
            if (position < mLabelAccmulatedCounts[sectionIndex + 1]) {
                break;
            }
            sectionIndex++;
        }

        // With starts 0, 3, 5, position 4 gives 4 - 3 = 1; a position past the final section gives
        // an offset beyond that section's count.
        return position - mLabelAccmulatedCounts[sectionIndex];
    }

    public boolean isFirstInItsIndexSection(int position) {
        return getPositionInIndexSection(position) == 0;
    }
}
