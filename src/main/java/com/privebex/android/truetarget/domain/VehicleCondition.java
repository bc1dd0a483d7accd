package com.privebex.android.truetarget.domain;

import com.privebex.android.truetarget.web.JsonNodeDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumSet;

/**
 * Represents the various vehicle conditions
 */
public enum VehicleCondition implements Serializable
{
	/**
	 * Declaration order fixes ordinals, the order of ids() and indexOfId results, so reordering
	 * constants changes all three.
	 */
	DEMO("Demo"),
	DPOE("Demo - CPO Eligible"),
	NEW("New"),
	USED("Used"),
	CPOE("Used - CPO Eligible"),
	CERTIFIED("Certified Pre-Owned");
	
	private final String id;

	/**
	 * Constructs an instance with the String-based ID supplied
	 * 
	 * @param id
	 * 		the identifier of this condition that matches what is found
	 * 		in the HITS database
	 */
	VehicleCondition(String id)
	{
		this.id = id;
	}
	
	/**
	 * Returns the search identifier
	 * 
	 * @return
	 * 		the vehicle condition identifier found in the HITS database
	 */
	public String id()
	{
		return id;
	}
	
	/**
	 * An array of the HITS vehicle condition identifiers (see {@link #id()})
	 *
	 * @return
	 * 		an array of HITS vehicle condition identifiers
	 */
	public static String[] ids()
	{
		final VehicleCondition[] conditions = values();
		final String[] ids = new String[conditions.length];
		int index = 0;
		for (final VehicleCondition condition : conditions)
			ids[index++] = condition.id();
		
		return ids;
	}
	
	/**
	 * Looks up an instance based upon the identifier supplied.
	 * 
	 * @param id
	 * 		the HITS database identifier
	 * 
	 * @return
	 * 		the instance matching the identifier provided or
	 * 		<code>null</code> if {@code id} is not a valid identifier found
	 * 		in this enumeration.
	 */
	public static VehicleCondition valueOfId(String id)
	{
		for (VehicleCondition condition : values())
		{
			// Case-insensitive; a null id matches nothing and yields null.
			if (condition.id.equalsIgnoreCase(id))
				return condition;
		}
		
		return null;
	}
	
    /**
     * Returns the index of the given id or -1 if the id doesn't match
     * @param id
     * @return
     */
    public static int indexOfId(String id)
    {
    	VehicleCondition[] values = values();
    	for (int i = 0; i < values.length; i++)
    	{
	        // Exact, case-sensitive match, unlike valueOfId; the returned index equals the
	        // ordinal.
	        if (values[i].id().equals(id))
	            return i;
    	}
        
        return -1;
    }
    
    public static EnumSet<VehicleCondition> newSet()
    {
    	return EnumSet.of(NEW);
    }
    
    public static EnumSet<VehicleCondition> certifiedSet()
    {
    	return EnumSet.of(CERTIFIED);
    }
    
    public static EnumSet<VehicleCondition> usedSet()
    {
    	// CERTIFIED belongs to both the used set and the certified set.
    	return EnumSet.of(USED, CERTIFIED, CPOE);
    }
    
    public static EnumSet<VehicleCondition> demoSet()
    {
    	return EnumSet.of(DEMO, DPOE);
    }
    
    public static class Deserializer extends JsonNodeDeserializer<VehicleCondition>
    {
        @Override
        protected VehicleCondition deserialize(JsonNode node,ObjectMapper objectMapper)throws IOException
        {
            // A non-text or unknown value deserializes to null rather than failing.
            return VehicleCondition.valueOfId(node.textValue());
        }
    }
}
