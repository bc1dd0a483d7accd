package com.privebex.android.truetarget.domain;

import android.text.TextUtils;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a HITS node in a vehicle style-tree
 */
@Table("style_category")
public class StyleCategory implements Serializable, Comparable<StyleCategory>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Labels for tree levels 1 to 5; index depth - 1 gives a category's type, so the order must
	 * match the level order below the root.
	 */
	private static final String[] TYPES = new String[] {
		"Year", "Make", "Model", "Trim", "Style"
	};
	
	/**
	 * A category with the label "Style" is the last lowest level in a HITS
	 * tree. In other words, any category labeled "Style" has no child
	 * categories.
	 */
	private static final String SYTLE_CATEGORY = TYPES[4];
	private static final String YEAR_CATEGORY = TYPES[0];
	private static final String MAKE_CATEGORY = TYPES[1];
	private static final String MODEL_CATEGORY = TYPES[2];
	private static final String TRIM_CATEGORY = TYPES[3];
	
	@PrimaryKey
	private Long id;
	
	private Long parentId;
	
	@SyncKey
	private String eid;
	
	@SyncKey
	private String country;
	
	@SyncKey
	private String label;
	
	/**
	 * Transient links are not written by Java serialization, so a deserialized copy has no parent
	 * and reports depth 0.
	 */
	private transient StyleCategory parent;
	private transient List<StyleCategory> categories =
			Collections.emptyList();
	private transient List<VINPattern> patterns =
			Collections.emptyList();
	
	/**
	 * Equality and hash code use the id alone, so the id must be set before a category is compared
	 * or used as a set member or map key.
	 */
	@Override
	public boolean equals(Object trial)
	{
		if (trial instanceof StyleCategory)
		{
			final StyleCategory category = (StyleCategory) trial;
			return (getId().equals(category.getId()));
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getId().intValue();
	}
	
	/**
	 * Indicates whether this style category represents the root category (i.e.,
	 * a category having no parent).
	 * 
	 * @return
	 * 		<code>true</code> if this style category is the root;
	 * 		<code>false</code> if there is a parent
	 */
	public boolean isRoot()
	{
		// The root is defined by a missing parent link, not by parentId.
		return (getDepth() == 0);
	}

	/**
	 * The depth this style category within a HITS tree.
	 * 
	 * @return
	 * 		0 if this style category is the root; 1 a first level category; 2
	 * 		if a second level category, and so on
	 */
	public int getDepth()
	{
		// Counts parent links recursively: the root is 0, a year category 1, a style category 5.
		if (parent == null)
			return 0;
		else
			return (parent.getDepth() + 1);
	}
	
	/**
	 * The HITS style category type (i.e., Year, Make, Model, etc.)
	 * 
	 * @return
	 * 		See {@link #TYPES}
	 */
	public String getType()
	{
		// Valid only for depths 1 to 5; the root would index -1.
		return TYPES[getDepth() - 1];
	}
	
	/**
	 * Indicates whether this style category represents a HITS tree year
	 * category. By definition, only those categories that descend directly from
	 * the root category are year categories.
	 * 
	 * @return
	 * 		<code>true</code> for year categories; <code>false</code>
	 * 		otherwise
	 */
	public boolean isYearCategory()
	{
		return getType().equals(YEAR_CATEGORY);
	}
	
	/**
	 * The child styling type (i.e., Year, Make, Model, etc.).
	 * 
	 * @return
	 * 		The child styling type or <code>null</code> if there is no type
	 * 		available below this style category
	 */
	public String getChildType()
	{
		final int depth = getDepth();
		
		// Depth 4 yields "Style"; a style category at depth 5 has no child type and gets null.
		if (depth < TYPES.length)
			return TYPES[depth];
		else
			return null;
	}

	/**
	 * Builds a compound description (from this style category within a HITS
	 * tree upwards) that describes this style category to a user
	 * 
	 * @return
	 * 		the non-empty labels from the root down to this category, joined by spaces
	 */
	public String getDescription()
	{
		final LinkedList<String> list = new LinkedList<String>();
		
		// Walks up to the root; addFirst keeps root-first order. E.g. an unlabelled root with
		// descendants "X" then "Y" gives "X Y".
		StyleCategory category = this;
		while (category != null)
		{
			final String label = category.getLabel();
			
			// Null and empty labels are skipped, so no doubled spaces appear in the joined text.
			if ((label != null) && (label.length() > 0))
				list.addFirst(label);
			
			category = category.getParent();
		}
		
		return (TextUtils.join(" ", list));
	}
	
	/**
	 * @return the ID
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * @param id the ID to set
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * @return the parentId
	 */
	public Long getParentId()
	{
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(Long parentId)
	{
		this.parentId = parentId;
	}

	/**
	 * @return the eid
	 */
	public String getEid()
	{
		return eid;
	}

	/**
	 * @param eid the eid to set
	 */
	public void setEid(String eid)
	{
		this.eid = eid;
	}

	/**
	 * @return the country
	 */
	public String getCountry()
	{
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country)
	{
		this.country = country;
	}

	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @return the parent
	 */
	public StyleCategory getParent()
	{
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(StyleCategory parent)
	{
		this.parent = parent;
	}

	/**
	 * @return the categories
	 */
	public List<StyleCategory> getCategories()
	{
		return categories;
	}

	/**
	 * @param categories the categories to set
	 */
	public void setCategories(List<StyleCategory> categories)
	{
		this.categories = categories;
	}

	/**
	 * @return the patterns
	 */
	public List<VINPattern> getPatterns()
	{
		return patterns;
	}

	/**
	 * @param patterns the patterns to set
	 */
	public void setPatterns(List<VINPattern> patterns)
	{
		this.patterns = patterns;
	}

	/**
	 * @return the label
	 */
	@Override
	public String toString()
	{
		return label;
	}

	@Override
	public int compareTo(StyleCategory that)
	{
		// Case-sensitive, unlike SortComparator; both need a non-null label on each side.
		return (getLabel().compareTo(that.getLabel()));
	}
	
	/**
	 * A simple case-insensitive comparator that sorts style categories based upon
	 * the category label.
	 */
	public static class SortComparator implements Comparator<StyleCategory>
	{
		@Override
		public int compare(StyleCategory lhs, StyleCategory rhs)
		{
			return (lhs.label.compareToIgnoreCase(rhs.label));
		}
	}
}
