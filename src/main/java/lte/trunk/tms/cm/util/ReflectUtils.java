package lte.trunk.tms.cm.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the cm beans.
 */
public class ReflectUtils
{
    /**
     * @param obj the bean
     * @param allFields true: null when every instance field is null; false: null when any is
     * @return true when obj is null or its fields are null as asked
     */
    public static boolean isNullObject(Object obj, boolean allFields)
    {
        if (obj == null)
        {
            return true;
        }
        boolean anyNull = false;
        boolean allNull = true;
        for (Field field : obj.getClass().getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers()))
            {
                continue;
            }
            field.setAccessible(true);
            try
            {
                if (field.get(obj) == null)
                {
                    anyNull = true;
                }
                else
                {
                    allNull = false;
                }
            }
            catch (IllegalAccessException e)
            {
                allNull = false;
            }
        }
        return allFields ? allNull : anyNull;
    }
}
