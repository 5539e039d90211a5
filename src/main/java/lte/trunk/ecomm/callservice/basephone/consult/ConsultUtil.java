/*
 * Negotiates call capabilities between the local and remote ends. The integer consult picks one
 * operation code that both ends support. It tries the operation priority list first, then the
 * default list, then local list order. The generic consult and its helpers use reflection on the
 * declared boolean fields of an object. A match template is accepted when every field it sets true
 * is true at both ends, and its flags are then copied into the result. mergeBoolValue ORs two
 * capability objects into a result, and toBoolString prints each field name with its value.
 */
package lte.trunk.ecomm.callservice.basephone.consult;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConsultUtil
{
    
    
    /**
     * 先用优先级去匹配，基于操作去协商， 
     * 如果优先级没有，则看默认优先级，默认优先级也没有
     * 则就选最小能力集。
     * 
     * @param operationPriorityList
     * @param localCapability
     * @param remoteCapability
     * @param defaultPriorityList
     * @return
     */
    public static Integer consult(ArrayList<Integer> operationPriorityList, ArrayList<Integer> localCapability, ArrayList<Integer> remoteCapability, ArrayList<Integer> defaultPriorityList)
    {
        // Stays null when no code is common to both ends, including when localCapability is empty;
        // both capability lists must be non-null, while either priority list may be null.
        Integer consultedOperation = null;
        
        // A null priority list skips this pass, and the first entry found in both capability lists
        // wins; for example, priority [3,1], local [1,2,3] and remote [1,3] gives 3.
        for(int index = 0; null != operationPriorityList && index < operationPriorityList.size(); index ++)
        {
            if(localCapability.contains(operationPriorityList.get(index)) 
                            && remoteCapability.contains(operationPriorityList.get(index)))
            {
                consultedOperation = operationPriorityList.get(index);
                return consultedOperation;
            }
                
            
        }
        
        for(int i = 0; null != defaultPriorityList && i < defaultPriorityList.size(); i++)
        {
            if(localCapability.contains(defaultPriorityList.get(i)) 
                            && remoteCapability.contains(defaultPriorityList.get(i)))
            {
                consultedOperation = defaultPriorityList.get(i);
                return consultedOperation;
            }
            
        }
        
        // Last resort: the first local entry also present at the remote end, so local order
        // decides; for example, local [5,2] and remote [2,5] gives 5.
        for(int num = 0; num < localCapability.size() ; num ++)
        {
            if(remoteCapability.contains(localCapability.get(num)))
            {
                consultedOperation = localCapability.get(num);
                return consultedOperation;
            }
        }
        
        return consultedOperation;
    }

    /**
     * 注意：如果有值则以true为准，则要在本端能力集里面去填true。

     * @param <T> 
     * @param capability1  本端能力集合
     * @param capability2  远端能力集合
     * @param resultClass  要返回的类对象名
     * @return  协商结果
     */
    public static <T> T consult(ArrayList<T> matchList, T capability1, T capability2, T resultClass)
    {
        // The order of matchList sets precedence: the first template accepted is copied and the
        // rest are ignored, and if none matches, resultClass is returned unchanged.
        for(int i = 0; i < matchList.size(); i++)
        {
            if(isAllFieldMatch(matchList.get(i), capability1,capability2))
            {
                copyAllBoolValue(matchList.get(i), resultClass);
                break;
            }
        }
        
        return resultClass;
    }
    
    public static <T> boolean isAllFieldMatch(T match, T capability1, T capability2)
    {
        // Fields come from the runtime class of match, so both capability objects must be of that
        // class or a subclass for getBoolean to read them.
        Class<?>c = match.getClass();
        
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field f = fields[i];
            boolean last = f.isAccessible();
            f.setAccessible(true);
            
            try
            {
                // A false field in the template asks nothing of either end; for example, template
                // {a=true,b=false} matches local {a=true,b=false} with remote {a=true,b=true}.
                if(f.getBoolean(match))
                {
                    if(!(f.getBoolean(capability1) && f.getBoolean(capability2)))
                    {
                        return false;
                    }
                }
            }
            catch(Exception e)
            {
                // A field that cannot be read as a boolean throws here; the error is printed and
                // that field counts as matching.
                e.printStackTrace();
            }
            f.setAccessible(last);
        }
        
        return true;
    }
    
    private static <T> void copyAllBoolValue(T match, T resultClass)
    {
        Class<?>c = match.getClass();
        
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field f = fields[i];
            boolean last = f.isAccessible();
            f.setAccessible(true);
            
            try
            {
                // Every field is overwritten, so a false in the template also clears that flag in
                // resultClass.
                f.setBoolean(resultClass, f.getBoolean(match));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            f.setAccessible(last);
        }
        
    }
    
    public static <T> T mergeBoolValue(T capability1, T capability2, T resultClass)
    {
        Class<?>c = resultClass.getClass();
        
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field f = fields[i];
            boolean last = f.isAccessible();
            f.setAccessible(true);
            
            try
            {
                // Only ever sets true: a field already true in resultClass stays true even when
                // both ends have it false.
                if(f.getBoolean(capability1)|| f.getBoolean(capability2))
                {
                    f.setBoolean(resultClass, true);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            f.setAccessible(last);
        }
        
        return resultClass;
    }
    
    
    /**
     * Gives the text null for a null object; a field that is not boolean prints its exception and
     * adds no line.
     */
    public static String toBoolString(Object object)
    { 
        if (object == null)
        {
            return "null"; 
        }
        StringBuffer sb = new StringBuffer();
        Class<?>c = object.getClass();
        
        Field[] fields = c.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field f = fields[i];
            boolean last = f.isAccessible();
            f.setAccessible(true);
            
            try
            {
                sb.append(f.getName() + " = " + f.getBoolean(object)+ "\n");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            f.setAccessible(last);
        }
        return sb.toString();
    }
}
