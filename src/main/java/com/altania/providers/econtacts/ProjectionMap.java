package com.altania.providers.econtacts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a sorted mapping of column names to expressions. This keeps: each resultant column name, the expression,
 * and an alias (if it was explicitly defined).
 */
public class ProjectionMap extends HashMap<String, String>
{

    /**
     * This is null until Builder.build() runs; after that it holds the keys sorted in natural
     * String order.
     */
    private String[] mColumnArray;

    public static Builder builder()
    {
        return new Builder();
    }

    public String[] getColumnNames()
    {
        return mColumnArray;
    }

    private void putColumn(String alias, String column)
    {
        super.put(alias, column);
    }

    /**
     * put and putAll throw, so entries only enter through the Builder, which goes through
     * putColumn.
     */
    @Override
    public String put(String k, String v)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> ignored)
    {
        throw new UnsupportedOperationException();
    }

    public static class Builder
    {
        private ProjectionMap mProjectionMap;

        /** Simple constructor */
        public Builder()
        {
            mProjectionMap = new ProjectionMap();
        }

        /**
         * Add a column that is selected directly. This inserts the column name as the key, and the expression as the value.
         * @param columnName The column name that is used to select out.
         * @return Builder instance to allow for chaining.
         */
        public Builder add(String columnName)
        {
            // Key and value are both the bare column name. A repeated key replaces the earlier
            // value.
            mProjectionMap.putColumn(columnName, columnName);
            return this;
        }

        /**
         * Add a column that is aliased for this table. Use this when you want a physical column from this table to be
         * renamed.
         * @param alias The alias for the column. This is what will be shown to the user's projection.
         * @param expression The expression used to resolve the column.
         * @return Builder instance to allow for chaining.
         */
        public Builder add(String alias, String expression)
        {
            // The value becomes expression + " AS " + alias: add("n", "t.name") stores n ->
            // "t.name AS n".
            mProjectionMap.putColumn(alias, expression + " AS " + alias);
            return this;
        }

        /**
         * Adds project on the same table.
         * @param columnNames The list of columns to add. Null is not allowed.
         */
        public Builder addAll(String[] columnNames)
        {
            for (String columnName : columnNames)
            {
                add(columnName);
            }
            return this;
        }

        /**
         * Add all columns from another existing projection map. Helpful when mixing to two ProjectionMaps.
         * @param map The map to add columns from.
         */
        public Builder addAll(ProjectionMap map)
        {
            for (Entry<String, String> entry : map.entrySet())
            {
                // Values are copied exactly as stored, including any " AS alias" suffix, and they
                // overwrite keys of the same name.
                mProjectionMap.putColumn(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /** Build the map, sort the column names, and return the result map. */
        public ProjectionMap build()
        {
            // Sort the key names into the array.
            String[] columnArray = new String[mProjectionMap.size()];
            // The array is a snapshot. build() returns the builder's own map, so columns added
            // through this Builder later change the map but not getColumnNames() until build()
            // runs again.
            mProjectionMap.keySet().toArray(columnArray);
            Arrays.sort(columnArray);
            mProjectionMap.mColumnArray = columnArray;
            return mProjectionMap;
        }
    }
}
